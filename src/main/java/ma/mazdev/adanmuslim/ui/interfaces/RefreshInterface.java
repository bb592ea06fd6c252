/*
 * Callback with a single no-argument method, onRefresh, returning nothing.
 */
package ma.mazdev.adanmuslim.ui.interfaces;

public interface RefreshInterface {

    void onRefresh();
}
