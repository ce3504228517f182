/*
 * Styles plain preference rows, such as tappable entries with no stored widget, on every bind. The
 * base class fills the title and summary first. Then this code sets them to 16sp and 12sp, applies
 * regular OpenSans, and colours them white and gray when enabled or in the disabled colours when
 * not.
 */
package com.ZenriVan.HSPAP.Tweaker.Preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ZenriVan.HSPAP.Tweaker.Fonts.OpenSansFont;
import com.ZenriVan.HSPAP.Tweaker.R;

public class MyPreference extends Preference{
	
	/**
	 * Filled by every constructor so onBindView can load fonts and colours.
	 */
	private Context localContext = null;
	
	public MyPreference(Context context){
		super(context);
		localContext = context;
		
	}
	
	public MyPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		localContext = context;
	}

	public MyPreference(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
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
		
		// The summary colour follows the title's enabled state, so both texts always switch
		// between the enabled and disabled pairs together.
		if (title.isEnabled()) {
			title.setTextColor(localContext.getResources().getColor(R.color.white));
			summary.setTextColor(localContext.getResources().getColor(R.color.gray_text_settings));
		}else {
			title.setTextColor(localContext.getResources().getColor(R.color.disabled_title));
			summary.setTextColor(localContext.getResources().getColor(R.color.disabled_sumarry));
		}
	}

}
