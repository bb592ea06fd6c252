/*
 * Loads the JSON asset "data", which holds "en" and "ar" arrays of entries keyed by a 1-based
 * "id". It turns them into a list of maps with "titre_en", "titre_ar" and "file" keys. Both
 * constructors run buildData, so the list is ready as soon as the object exists, and the getters
 * index into it by position. buildData fills a temporary 114-by-3 table with "0", places each
 * entry at id minus one, then keeps only the rows whose English name was set.
 */
package ma.mazdev.adanmuslim.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParceJson {
    /**
     * Prefix that getStringid puts before each file value.
     */
    String idln;
    String datafile = "data";

	private ArrayList<Map<String, String>> listmap;
    Context ctx;
    /**
     * Working table used only inside buildData and cleared at its end; its columns hold English
     * name, Arabic name and file.
     */
    private String list[][];


    public ParceJson(Context cxt) {
        this.ctx = cxt;
        this.idln = "";
        buildData();
    }

    public ParceJson(Context cxt, String idln) {
        this.ctx = cxt;
        this.idln = idln;
        buildData();
    }

    public ArrayList<Map<String, String>> getArrayList() {
        return this.listmap;
    }

    public String getStringAr(int position) {
        // No bounds check here, so a position outside the list throws, unlike getStringid.
        return listmap.get(position).get("titre_ar");
    }

    public String getStringEn(int position) {
        return listmap.get(position).get("titre_en");
    }

    public String getStringid(int position) {
        // Outside the list gives "-1" rather than throwing; idln "a/" with file "b" gives "a/b".
        if (position < listmap.size() && position >= 0) {
            return this.idln + listmap.get(position).get("file");
        } else {
            return "-1";
        }
    }

    public void buildData() {
        int size_sourat = 114;
        this.listmap = new ArrayList<Map<String, String>>();

        list = new String[size_sourat][3];
        // Every cell starts as "0" so rows that were never filled can be recognised and skipped
        // below.
        for (int j = 0; j < list.length; j++) {
            for (int k = 0; k < list[j].length; k++) {
                list[j][k] = "0";
            }
        }

        try {
            JSONObject json = StringToJsonObject(datafile);
            JSONArray sourat_en = json.getJSONArray("en");
            JSONArray sourat_ar = json.getJSONArray("ar");

            // A JSONException in this loop jumps to the outer catch, skipping the remaining
            // English entries and all Arabic ones.
            for (int i = 0; i < sourat_en.length(); i++) {
                JSONObject ob = sourat_en.getJSONObject(i);
                // Ids are 1-based and must lie between 1 and 114 to fit the table.
                int id = ob.getInt("id") - 1;
                String en = ob.getString("name");
                String file = ob.getString("file");
                this.list[id][0] = en;
                this.list[id][2] = file;
            }

            for (int i = 0; i < sourat_ar.length(); i++) {
                // Arabic entries fail one at a time: a bad entry is logged and the loop goes on.
                try {
                    JSONObject ob = sourat_ar.getJSONObject(i);
                    int id = ob.getInt("id") - 1;
                    String ar = ob.getString("name");
                    this.list[id][1] = ar;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Rows go in id order, so gaps shift positions: with id 2 absent, position 1 holds id 3. A
        // row lacking an Arabic name keeps "0" as titre_ar; a row with only an Arabic name is
        // dropped.
        for (int i = 0; i < size_sourat; i++) {
            if (!list[i][0].equals("0")) {
                listmap.add(
                        putData(
                                this.list[i][0],
                                this.list[i][1],
                                this.list[i][2]
                        )
                );
            }else {
                Utils.logd("Sourat "+i+" n'existe pas");
            }
        }
        this.list = null;
    }
    public JSONArray StringToJsonArray(String datajson){
        String str = loadJSONFromAssetString(datajson);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(str);
        } catch (JSONException e) {
            Utils.logd("Error parsing data "+ e.toString());
        }
        return jsonArray;
    }
    /**
     * Returns null when the asset is unreadable or its text is not a JSON object; parse errors are
     * logged, not thrown.
     */
    public JSONObject StringToJsonObject(String datajson){
        String str = loadJSONFromAssetString(datajson);
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            Utils.logd("Error parsing data "+ e.toString());
        }
        return json;
    }
    /**
     * Reads the whole asset as UTF-8 text and returns null if it cannot be opened or read.
     */
    public String loadJSONFromAssetString(String name) {
        String json = null;
        try {
            InputStream is = ctx.getAssets().open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }


    private static HashMap<String, String> putData(String titre_en, String titre_ar, String file) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("titre_en", titre_en);
        item.put("titre_ar", titre_ar);
        item.put("file", file);
        return item;
    }

}
