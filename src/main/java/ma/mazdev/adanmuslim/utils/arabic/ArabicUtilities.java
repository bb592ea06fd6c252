package ma.mazdev.adanmuslim.utils.arabic;

import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.widget.TextView;

import ma.mazdev.adanmuslim.utils.Settings;

/**
 * Turns Arabic letters into their joined presentation forms, for fonts and views that do not
 * shape; other characters stay as they are.
 */
public class ArabicUtilities {
    /**
     * LETTERS_SHAPE picks each letter's joined form. LENGTH_GROW_SHRINK lets the output length
     * differ from the input, as when lam and alef merge into one ligature.
     */
    private static final ArabicShaping SHAPER = new ArabicShaping(
            ArabicShaping.LETTERS_SHAPE | ArabicShaping.LENGTH_GROW_SHRINK);

    /**
     * On a shaping error the text comes back unshaped instead of throwing.
     */
    public static String reshape(String text) {
        try {
            return SHAPER.shape(text);
        } catch (ArabicShapingException e) {
            return text;
        }
    }

    /**
     * Letters never join across a space, so a sentence shapes as one text.
     */
    public static String reshapeSentence(String sentence) {
        return reshape(sentence);
    }

    public static void setTextArabicAdikr(Context context, TextView textView, String text) {
        // A new Typeface is loaded from the asset on every call.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), Settings.FONTS_ARABIC));
        textView.setText(reshape(text));
    }
}
