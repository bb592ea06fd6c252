/*
 * Maps a method name to a PrayersCalc built from two numeric arrays, one pair per known name
 * constant. Any other name gets the same arrays as MWL. A null name throws NullPointerException at
 * the first equals call.
 */
package ma.mazdev.adanmuslim.prayers;

public class Methods {
    public static final String MOROCCO = "morocco";
    public static final String MWL = "MWL";
    public static final String UMQRA = "UMQRA";
    public static final String UOIF = "UOIF";

    public static PrayersCalc getMethod(String name) {
        if (name.equals(MOROCCO)) {
            return new PrayersCalc(
                    new double[]{19, 1, 0, 0, 17},
                    new double[]{-1, -2, 5, 0, 3, 0, 1});

        } else if (name.equals(UOIF)) {
            return new PrayersCalc(new double[]{12, 1, 0, 0, 12},
                    new double[]{-5, 0, 5, 0, 4, 5, 0});
        } else if (name.equals(MWL)) {
            return new PrayersCalc(new double[]{18, 1, 0, 0, 17},
                    new double[]{0, 0, 0, 0, 0, 0, 0});
        } else if(name.equals(UMQRA)){
            return new PrayersCalc(new double[]{18.5, 1, 0, 1, 90},
                    new double[]{0, 0, 0, 0, 0, 0, 0});
        }else {
            // Same arrays as the MWL branch.
            return new PrayersCalc(new double[]{18, 1, 0, 0, 17},new double[]{0, 0, 0, 0, 0, 0, 0});
        }
    }
}
