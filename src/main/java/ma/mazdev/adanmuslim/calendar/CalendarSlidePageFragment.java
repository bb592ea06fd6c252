/*
 * Renders one month of prayer times as an HTML table in a WebView. newInstance stores the page
 * position in the fragment arguments. onCreateView reads it back, shifts a copy of today by
 * position minus CalendarPrayer.THIS_MONTH_PAGES months and calls update. update picks a column
 * order from the "perf_lang" preference. update_ar writes the columns right to left and update_fr
 * left to right. Both loop over every day of the month, computing Prayers and a HijriCalendar for
 * each day, and tag each row as today, Friday or ordinary using the CSS classes from getStyle.
 */
package ma.mazdev.adanmuslim.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Calendar;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.jislamic.hijri.HijriCalendar;
import ma.mazdev.adanmuslim.prayers.Prayers;
import ma.mazdev.adanmuslim.utils.Prefs;

public class CalendarSlidePageFragment extends Fragment {

    /**
     * Calendar for the displayed month; the update loops overwrite its day field on every pass.
     */
    private Calendar calendar;
    /**
     * Today's exact instant, taken before the month shift; rows are compared against it to find
     * today.
     */
    private Calendar calendar_tody;
    /**
     * Hijri offset preference, passed into every HijriCalendar built for a row.
     */
    private int offset;
    /**
     * jours de la semaine en ligne
     */
    private String week_days[];
    /**
     * le nom d'un mois hijri
     */
    private String hijri_month_name = null;
    private String hijri_day_month;
    private String hijri_months[];
    private String lang;
    private String style;


    /**
     * le numero du jour de la semaine dans le calandrier
     */
    int ce_jour_week;

    private Prayers pry;
    HijriCalendar hijriCalendar;

    TextView tv_calendar_date;
    /**
     * le décalage 0
     */
    int offset_month = 0;

    private WebView webView;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the
     * given page number.
     * <p>
     * cette page est créer comme étant un fragment (une vue) d'un pager
     * <p>
     * elle contient un tableau qui contiens les prieres d'un mois
     */
    public static CalendarSlidePageFragment newInstance(int position) {
        CalendarSlidePageFragment fragment = new CalendarSlidePageFragment();
        // The position travels in the arguments Bundle so that the FragmentManager can restore it
        // when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public CalendarSlidePageFragment() {
        super();
    }

    // Inflate the view for the fragment based on layout XML

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.calendar_webview, container, false);

        webView = view.findViewById(R.id.calendar_webview);

        calendar = Calendar.getInstance();
        // Cloned before the month shift below, so it keeps today's date and time.
        calendar_tody = (Calendar) calendar.clone();

        offset = Prefs.getPrefIntId(R.string.time_hijri_offset);
        week_days = getResources().getStringArray(R.array.week_days_code);
        hijri_months = getResources().getStringArray(R.array.hijri_months);
        // Position 12 leaves the month unchanged, 11 moves back one month and 13 moves forward
        // one.
        calendar.add(Calendar.MONTH, getPosition() - CalendarPrayer.THIS_MONTH_PAGES);
        update();

        webView.setBackgroundColor(Color.parseColor("#a8a8a8"));
        return view;

    }

    public int getPosition() {
        // Needs arguments set by newInstance; a fragment built any other way has none to read.
        return getArguments().getInt("position");
    }

    public void update() {

        lang = Prefs.getPrefString("perf_lang");
        // Any language value containing "ar" picks the right-to-left column order.
        if (lang.contains("ar")) {
            update_ar();
        } else {
            update_fr();
        }
    }

    public void update_fr() {

        // Number of days in the shown month, e.g. 28 or 29 for February, so the loop writes
        // exactly one row per day.
        int nb_days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder out = new StringBuilder();

        out.append("<html>"+getStyle()+"<body><table width='100%' ");

        // The first, unlabelled column holds the day number.
        out.append("<tr><th ></th><th style='text-align: left;'>" + getResources().getString(R.string.days) + "</th>"

                + "<th>" + getResources().getString(R.string.hijri) + "</th>"
                + "<th>" + getResources().getString(R.string.fajr) + "</th>"
                + "<th>" + getResources().getString(R.string.sunrise_n) + "</th>"
                + "<th>" + getResources().getString(R.string.dhuhr) + "</th>"
                + "<th>" + getResources().getString(R.string.asr) + "</th>"
                + "<th>" + getResources().getString(R.string.maghrib) + "</th>"
                + "<th>" + getResources().getString(R.string.ichaa) + "</th></tr>");


        for (int k = 1; k <= nb_days; k++) {

            // Only the day changes; month, year and time of day stay those of the shifted
            // calendar.
            calendar.set(Calendar.DAY_OF_MONTH, k);
            ce_jour_week = calendar.get(Calendar.DAY_OF_WEEK);
            pry = new Prayers(calendar);
            hijriCalendar = new HijriCalendar(calendar, offset);
            hijri_month_name = hijri_months[hijriCalendar.get(Calendar.MONTH)];
            hijri_day_month = String.valueOf(hijriCalendar
                    .get(Calendar.DATE));
            // On the first day of a hijri month the month name replaces the number, so the column
            // shows where each hijri month begins.
            if (hijriCalendar.get(Calendar.DATE) == 1) {
                hijri_day_month = hijri_month_name;
            }

            // compareTo compares exact instants. The clone and this calendar share the same time
            // of day, so the match happens only on today's row of the current month. Today takes
            // precedence over the Friday style.
            if (calendar_tody.compareTo(calendar) == 0) {
                out.append("<tr class='today'>");
            } else if (ce_jour_week == Calendar.FRIDAY) {
                // Vendredi
                out.append("<tr class='friday'>");
            } else {
                out.append("<tr class='odd'>");
            }

            out.append("<td>" + k + "</td>"
                    + "<td style='text-align: left;'>" + week_days[ce_jour_week - 1] + "</td>"

                    + "<td >" + hijri_day_month + "</td>"

                    + "<td>" + pry.Fajr() + "</td>"
                    + "<td>" + pry.Shurok() + "</td>"
                    + "<td>" + pry.Duhr() + "</td>"
                    + "<td>" + pry.Asr() + "</td>"
                    + "<td>" + pry.Maghrib() + "</td>"
                    + "<td>" + pry.Ichaa() + "</td>"
                    + "</tr>");


        }

        out.append("</table></body></html>");

        // The page is passed as UTF-8 with no base URL, so the Arabic month and day names render
        // correctly.
        webView.loadDataWithBaseURL(null, out.toString(), "text/html", "UTF-8", null);
    }

    public void update_ar() {
        int nb_days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder out = new StringBuilder();
        out.append("<html>"+getStyle()+"<body><table width='100%' ");

        // The same header as update_fr in reverse order: the day number ends up in the rightmost
        // column.
        out.append("<tr><th>" + getResources().getString(R.string.ichaa) + "</th>"
                + "<th>" + getResources().getString(R.string.maghrib) + "</th>"
                + "<th>" + getResources().getString(R.string.asr) + "</th>"
                + "<th>" + getResources().getString(R.string.dhuhr) + "</th>"
                + "<th>" + getResources().getString(R.string.sunrise_n) + "</th>"
                + "<th>" + getResources().getString(R.string.fajr) + "</th>"
                + "<th>" + getResources().getString(R.string.hijri) + "</th>"
                + "<th style='text-align: right;'>" + getResources().getString(R.string.days) + "</th>"
                + "<th ></th></tr>");

        for (int k = 1; k <= nb_days; k++) {
            calendar.set(Calendar.DAY_OF_MONTH, k);
            ce_jour_week = calendar.get(Calendar.DAY_OF_WEEK);
            pry = new Prayers(calendar);
            hijriCalendar = new HijriCalendar(calendar, offset);
            hijri_month_name = hijri_months[hijriCalendar.get(Calendar.MONTH)];
            hijri_day_month = String.valueOf(hijriCalendar
                    .get(Calendar.DATE));
            if (hijriCalendar.get(Calendar.DATE) == 1) {
                hijri_day_month = hijri_month_name;
            }

            // Same row classification as update_fr: today first, then Friday, then ordinary.
            if (calendar_tody.compareTo(calendar) == 0) {
                out.append("<tr class='today'>");
            } else if (ce_jour_week == Calendar.FRIDAY) {
                // Vendredi
                out.append("<tr class='friday'>");
            } else {
                out.append("<tr class='odd'>");
            }

            out.append("<td>" + pry.Ichaa() + "</td>"
                    + "<td>" + pry.Maghrib() + "</td>"
                    + "<td>" + pry.Asr() + "</td>"
                    + "<td>" + pry.Duhr() + "</td>"
                    + "<td>" + pry.Shurok() + "</td>"
                    + "<td>" + pry.Fajr() + "</td>"
                    + "<td >" + hijri_day_month + "</td>"
                    + "<td style='text-align: right;'>" + week_days[ce_jour_week - 1] + "</td>"
                    + "<td>" + k + "</td>"
                    + "</tr>");
        }
        out.append("</table></body></html>");
        webView.loadDataWithBaseURL(null, out.toString(), "text/html", "UTF-8", null);
    }

    /**
     * Builds the head element with the table CSS; the classes today, friday and odd match those
     * written on each row.
     */
    public String getStyle() {
        return ("<head><style> table, th, td { border:0px solid #6a6275;border-collapse: collapse;text-align: center;}"
                + ".vide{background: #6a6275;}"
                + "th {" +
                "\tbackground: #5e2d05;" +
                "\tcolor: #FFF;" +
                " font-weight: bold;" +
                "}" +
                "" +
                "tr.even { background: #ffe4cf; }" +
                "tr.odd{ background: #fff0e4; }" +
                "tr.friday{background: #ffe4cf;}" +
                "tr.today{background: #82E0AA;}" +
                "</style><head>");
    }
}
