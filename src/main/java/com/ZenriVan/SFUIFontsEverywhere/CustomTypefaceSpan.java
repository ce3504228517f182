package com.ZenriVan.SFUIFontsEverywhere;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws and measures its text with the given typeface instead of a family looked up by name.
 */
public class CustomTypefaceSpan extends TypefaceSpan
{
	private final Typeface typeface;

	/**
	 * TypefaceSpan is given the family name, but both overrides ignore it and use the typeface.
	 */
	public CustomTypefaceSpan(String family, Typeface typeface)
	{
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint)
	{
		paint.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		// Measuring must use the same typeface as drawing, or widths come from another font's
		// glyphs.
		paint.setTypeface(typeface);
	}
}
