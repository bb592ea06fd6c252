// Stand-in for Google Play services maps (not served by any registry here), for running under Robolectric.
package com.google.android.gms.maps.model;

/** A marker image; the stand-in draws every marker as a dot. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
