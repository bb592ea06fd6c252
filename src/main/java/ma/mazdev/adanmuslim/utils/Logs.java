/*
 * Writes a debug log entry under a fixed tag, containing the object's class name.
 */
package ma.mazdev.adanmuslim.utils;

import android.util.Log;

public class Logs {
    private static final String TAG="MAZDEV";

    public void d(String message){
        Log.d(Logs.TAG, this.getClass().getName());
    }


}
