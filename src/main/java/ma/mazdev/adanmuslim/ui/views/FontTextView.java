/*
 * Loads the Settings.FONTS_ARABIC asset typeface in the XML constructor, so every FontTextView
 * inflated from a layout draws its text in that font.
 */
package ma.mazdev.adanmuslim.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ma.mazdev.adanmuslim.utils.Settings;

/**
 * TextView in the app's font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), Settings.FONTS_ARABIC));
    }
}
