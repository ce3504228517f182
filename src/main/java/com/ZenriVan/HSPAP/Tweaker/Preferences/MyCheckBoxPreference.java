/*
 * Restyles a checkbox preference row each time the preference framework binds its view. After the
 * base class fills the title and summary, the texts are resized, set in the regular OpenSans face,
 * and coloured by whether the title is enabled. The constructor's context is kept for reading
 * colours and the font.
 */
package com.ZenriVan.HSPAP.Tweaker.Preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ZenriVan.HSPAP.Tweaker.Fonts.OpenSansFont;
import com.ZenriVan.HSPAP.Tweaker.R;

public class MyCheckBoxPreference extends CheckBoxPreference {
	
	/**
	 * Set by every constructor; onBindView reads fonts and colour resources through it.
	 */
	private Context localContext = null;
	

	public MyCheckBoxPreference(Context context) {
		super(context);
		localContext = context;
	}
	
	public MyCheckBoxPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		localContext = context;
	}
	
	public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		localContext = context;
	}

	@Override
	protected void onBindView(View view) {
		// Runs first so the texts and the enabled state are already on the views before the lines
		// below restyle them.
		super.onBindView(view);
		
		TextView title = (TextView) view.findViewById(android.R.id.title);
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		
		OpenSansFont.REGULAR.apply(localContext, title);
		OpenSansFont.REGULAR.apply(localContext, summary);
		
		// The title's enabled flag picks the pair: white title with gray summary when enabled, the
		// disabled_title and disabled_sumarry colours otherwise.
		if (title.isEnabled()) {
			title.setTextColor(localContext.getResources().getColor(R.color.white));
			summary.setTextColor(localContext.getResources().getColor(R.color.gray_text_settings));
		}else {
			title.setTextColor(localContext.getResources().getColor(R.color.disabled_title));
			summary.setTextColor(localContext.getResources().getColor(R.color.disabled_sumarry));
		}
		
	}

}
