package ma.mazdev.adanmuslim.utils.db;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.utils.MyLocation;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void nearestCityIsTheClosestStoredOneWithItsCountry() {
        Location fix = new Location("gps");
        fix.setLatitude(33.9);
        fix.setLongitude(-6.95);
        MyLocation city = RootApplication.DB.getNearestCity(fix);
        assertEquals("1002", city.getCityID());
        assertEquals("Rabat", city.getCityName());
        assertEquals("Morocco", city.getCountryName());
        assertEquals(14, city.getP());
        assertEquals("Africa/Casablanca", city.getTimezone_name());
    }
}
