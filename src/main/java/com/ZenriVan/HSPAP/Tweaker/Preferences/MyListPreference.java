/*
 * Styles list preference rows on each bind, to match the other rows in this package. The base
 * class binds first, then the title and summary get fixed sp sizes, regular OpenSans and colours
 * chosen by enabled state. Either constructor keeps the context for this.
 */
package com.ZenriVan.HSPAP.Tweaker.Preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ZenriVan.HSPAP.Tweaker.Fonts.OpenSansFont;
import com.ZenriVan.HSPAP.Tweaker.R;

public class MyListPreference extends ListPreference {
	
	/**
	 * Holds the construction context used for fonts and colours.
	 */
	private Context localContext = null;

	public MyListPreference(Context context) {
		super(context);
		localContext = context;
	}
	
	public MyListPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		localContext = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView title = (TextView) view.findViewById(android.R.id.title);
		TextView summary = (TextView) view.findViewById(android.R.id.summary);

		// Sizes are in sp, so the user's system font scale still enlarges them, e.g. 16sp at a
		// scale of 1.3 renders like 20.8dp.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		OpenSansFont.REGULAR.apply(localContext, title);
		OpenSansFont.REGULAR.apply(localContext, summary);

		if (title.isEnabled()) {
			title.setTextColor(localContext.getResources().getColor(R.color.white));
			summary.setTextColor(localContext.getResources().getColor(R.color.gray_text_settings));
		} else {
			title.setTextColor(localContext.getResources().getColor(R.color.disabled_title));
			summary.setTextColor(localContext.getResources().getColor(R.color.disabled_sumarry));
		}

	}

}
