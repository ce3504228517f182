/*
 * Styles preference category headers on bind. Only the title is touched: after the base binding it
 * is coloured gray, sized to 13sp and set in regular OpenSans, with no enabled or disabled
 * variation.
 */
package com.ZenriVan.HSPAP.Tweaker.Preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ZenriVan.HSPAP.Tweaker.Fonts.OpenSansFont;
import com.ZenriVan.HSPAP.Tweaker.R;

public class MyPreferenceCategory extends PreferenceCategory {
	
	private Context localContext = null;

	public MyPreferenceCategory(Context context) {
		super(context);
		localContext = context;
	}
	
	public MyPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		localContext = context;
	}
	
	public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		localContext = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		TextView title = (TextView) view.findViewById(android.R.id.title);
		// Headers use the same gray as enabled row summaries and a 13sp size.
		title.setTextColor(localContext.getResources().getColor(R.color.gray_text_settings));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		OpenSansFont.REGULAR.apply(localContext, title);
	}

}
