/*
 * Loads the Settings.FONTS_ARABIC asset typeface in the XML constructor, so every FontButton
 * inflated from a layout draws its text in that font.
 */
package ma.mazdev.adanmuslim.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import ma.mazdev.adanmuslim.utils.Settings;

/**
 * Button in the app's font.
 */
public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), Settings.FONTS_ARABIC));
    }
}
