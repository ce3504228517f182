/*
 * Gives editable text preference rows the same look as the other rows here. On every bind, once
 * the base class has filled the title and summary, both are resized to 16sp and 12sp, switched to
 * regular OpenSans, and coloured by enabled state. The constructor's context is kept for that
 * work.
 */
package com.ZenriVan.HSPAP.Tweaker.Preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ZenriVan.HSPAP.Tweaker.Fonts.OpenSansFont;
import com.ZenriVan.HSPAP.Tweaker.R;

public class MyEditTextPreference extends EditTextPreference{
	
	/**
	 * Assigned by each of the three constructors and read only when a row is bound.
	 */
	private Context localContext = null;

	public MyEditTextPreference(Context context) {
		super(context);
		localContext = context;
	}
	
	public MyEditTextPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		localContext = context;
	}
	
	public MyEditTextPreference(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs,defStyle);
		localContext = context;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		TextView title = (TextView) view.findViewById(android.R.id.title);
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		
		OpenSansFont.REGULAR.apply(localContext, title);
		OpenSansFont.REGULAR.apply(localContext, summary);
		
		// The colour branch relies on the enabled state that super.onBindView has just applied to
		// the views, so a disabled preference shows the dimmed colours.
		if (title.isEnabled()) {
			title.setTextColor(localContext.getResources().getColor(R.color.white));
			summary.setTextColor(localContext.getResources().getColor(R.color.gray_text_settings));
		}else {
			title.setTextColor(localContext.getResources().getColor(R.color.disabled_title));
			summary.setTextColor(localContext.getResources().getColor(R.color.disabled_sumarry));
		}
		
	}

}
