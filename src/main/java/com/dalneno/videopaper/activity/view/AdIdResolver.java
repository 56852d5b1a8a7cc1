/*
 * Maps an advert position type, plus a sub type for two of the types, to a fixed set of four ad
 * ids. It also keeps public static slots that other code can read and write without going through
 * this class. getAdIds is stateless and does not touch those static fields.
 */
package com.dalneno.videopaper.activity.view;

import com.dalneno.corelib.config.ConfigConstants;

public class AdIdResolver {
    /** The page and position ids of the page now shown, for the stat reports. */
    public static int adTypeMain;
    /**
     * Like adTypeMain, this is shared across the whole process; the last writer wins.
     */
    public static int adTypeSub;

    public static int adCodeFirst;
    public static int adCodeSecond;
    public static int adCodeThird;
    public static int adCodeFourth;


    // Returns the four ad ids configured for the given advert position
    public static int[] getAdIds(int adType, int subType) {
        // All four ids start at zero, so an adType not matched below returns {0, 0, 0, 0}.
        int first = 0;
        int second = 0;
        int third = 0;
        int fourth = 0;

        int[] result = new int[4];

        if (adType == 7 ||
                adType == 2) {
            first = 98030041;
            second = 98030043;
            third = 98030042;
            fourth = 98030067;
        } else if (adType == 6 ||
                adType == 1) {
            first = 98030044;
            second = 98030046;
            third = 98030045;
            fourth = 98030065;
        } else if (adType == 15) {
            first = 98030087;
            second = 98030089;
            third = 98030088;
            fourth = 98030090;
        } else if (adType == 3) {
            first = 98030047;
            second = 98030049;
            third = 98030048;
            fourth = 98030068;
        } else if (adType == 8) {
            first = 98030050;
            second = 98030052;
            third = 98030051;
            fourth = 98030069;
        } else if (adType == 11) {
            first = 98030053;
            second = 98030055;
            third = 98030054;
            fourth = 98030070;
        } else if (adType == 9) {
            first = 98030056;
            second = 98030058;
            third = 98030057;
            fourth = 98030071;
        } else if (adType == 13) {
            first = 98030059;
            second = 98030061;
            third = 98030060;
            fourth = 98030072;
        } else if (adType == 14) {
            first = 98030062;
            second = 98030064;
            third = 98030063;
            fourth = 98030073;
        } else if (adType == 0 ||
                adType == 10) {
            // Types 0 and 10 are the only ones where subType matters; any sub type outside the
            // three listed constants takes the else set.
            if (subType == ConfigConstants.SUB_TYPE_ALT_FIRST || subType == ConfigConstants.SUB_TYPE_ALT_SECOND || subType == ConfigConstants.SUB_TYPE_ALT_THIRD) {
                first = 98030074;
                second = 98030075;
                third = 98030076;
                fourth = 98030077;
            } else {
                first = 98030078;
                second = 98030079;
                third = 98030080;
                fourth = 98030081;
            }
        } else if (adType == 16) {
            first = 98030094;
            second = 98030096;
            third = 98030095;
            fourth = 98030097;
        }

        // The second and third ids are swapped on output, so the result is {first, third, second,
        // fourth}. For adType 7 this gives {98030041, 98030042, 98030043, 98030067}.
        result[0] = first;
        result[1] = third;
        result[2] = second;
        result[3] = fourth;

        return result;
    }
}
