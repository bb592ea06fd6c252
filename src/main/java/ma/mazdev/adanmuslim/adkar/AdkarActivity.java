/*
 * Builds the adhkar screen once at creation by reading assets/adkar.json in one piece and adding,
 * for each group name in R.array.adkar_groups, a coloured title followed by one text view per
 * entry of the matching inner array. Group g of the resource array is paired by position with
 * element g of the JSON array.
 */
package ma.mazdev.adanmuslim.adkar;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.Scanner;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

/**
 * The adhkar, group by group (morning, evening, after prayer, before sleep), read from
 * assets/adkar.json: one array of texts per group, in the order of R.array.adkar_groups.
 */
public class AdkarActivity extends ActivityLocale {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adkar);
        LinearLayout list = findViewById(R.id.adkar_list);
        String[] groups = getResources().getStringArray(R.array.adkar_groups);
        try {
            // The "\A" delimiter makes Scanner return the whole stream as a single token, reading
            // the asset into one string.
            JSONArray adkar = new JSONArray(new Scanner(getAssets().open("adkar.json"), "UTF-8").useDelimiter("\\A").next());
            for (int g = 0; g < groups.length; g++) {
                TextView title = new TextView(this);
                title.setText(groups[g]);
                title.setTextSize(22);
                title.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Padding is in pixels, while setTextSize takes scaled sp.
                title.setPadding(16, 32, 16, 8);
                list.addView(title);
                // Throws when the JSON holds fewer arrays than there are group names; the catch
                // then ends the build, leaving the groups already added on screen.
                JSONArray texts = adkar.getJSONArray(g);
                for (int i = 0; i < texts.length(); i++) {
                    TextView text = new TextView(this);
                    text.setTextSize(20);
                    text.setPadding(16, 8, 16, 8);
                    // Arabic text goes through ArabicUtilities rather than a plain setText.
                    ArabicUtilities.setTextArabicAdikr(this, text, texts.getString(i));
                    list.addView(text);
                }
            }
        } catch (Exception e) {
            // A read or parse failure is only printed; the screen keeps whatever was added before
            // it.
            e.printStackTrace();
        }
    }
}
