/*
 * Applies the regular or bold body typeface from the app's assets to a TextView. Each call builds
 * a new Typeface from the asset file, and nothing is cached.
 */
package com.galsalin.cash.rewards.other;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontConfig {
	
	public static void setBodyFont(Activity context,TextView text) {
		// If the asset file is not present, createFromAsset throws at this point.
		Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "body_font.ttf");
		text.setTypeface(font);
	}

	public static void setBodyFontBold(Activity context, TextView text) {
		Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "body_font_bold.ttf");
		text.setTypeface(font);
	}
	
}
