package ma.mazdev.adanmuslim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (see README): opens MainActivity as the launcher does, or the activity named
 * by -Dactivity (then with a stored place, as -Dplace gives the main screen), under Robolectric
 * with the stand-in server of stubs/ answering the web services;
 * writes target/screen.png and prints the visible texts (a WebView's page as text) of the screen
 * and of a dialog over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 is passed; the port actually in use is read back through server.port().
        StandInServer server = StandInServer.start(0);
        try {
            String base = "http://127.0.0.1:" + server.port();
            TestSupport.pointServicesAt(base);
            TestSupport.emulateMediaPlayer();
            String name = System.getProperty("activity", "");
            // A place is stored whenever an activity is named, or when -Dplace is set to any
            // value, even an empty one; otherwise MainActivity starts as on a first launch.
            if (!name.isEmpty() || System.getProperty("place") != null) {
                TestSupport.storeCasablanca();
            }
            // A name starting with "." is completed with the app package, so
            // ".calendar.CalendarPrayer" becomes "ma.mazdev.adanmuslim.calendar.CalendarPrayer";
            // asSubclass throws ClassCastException for a class that is not an Activity.
            Class<? extends Activity> cls = name.isEmpty() ? MainActivity.class
                    : Class.forName(name.startsWith(".") ? "ma.mazdev.adanmuslim" + name : name)
                    .asSubclass(Activity.class);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs work posted during setup, so that layouts and dialogs exist before the capture.
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            // Width and height are kept at least 1, because createBitmap rejects zero sizes of a
            // window that was never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            System.out.println("== " + cls.getName());
            printTexts(screen);
            if (over != null) {
                // An alpha of 0x99 (153 of 255, about 60 %) dims the screen behind the dialog.
                canvas.drawColor(0x99000000);
                // Centres the dialog; for example, a 1080-wide bitmap with an 800-wide dialog
                // shifts it by 140.
                canvas.translate((bitmap.getWidth() - over.getWidth()) / 2f, (bitmap.getHeight() - over.getHeight()) / 2f);
                over.draw(canvas);
                System.out.println("== dialog");
                printTexts(over);
            }
            // The path is relative to the working directory, so target/ must already exist there.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first and skips a whole subtree when its root is INVISIBLE or GONE;
     * empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof WebView) { // not drawn here: its page's text, tags stripped
            ShadowWebView web = Shadows.shadowOf((WebView) view);
            // HTML passed with a base URL is preferred over plain loadData; with neither, an empty
            // string is printed.
            String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : "";
            // For example, "<tr><td>Fajr</td><td>05:10</td></tr>" becomes " Fajr 05:10 \n": the
            // row end is turned into a newline first, then every tag into a space, and runs of
            // spaces are collapsed.
            System.out.println(html.replaceAll("(?s)<style.*?</style>", "").replace("</tr>", "\n")
                    .replaceAll("<[^>]*>", " ").replaceAll(" +", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
