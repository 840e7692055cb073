/*
 * Maps the signed bearing from bearingTo into the 0 to 360 degree range.
 */
package common.util;

import android.location.Location;

public class BearingCalculator {

    public static double normalizedBearing(Location self, Location other) {
        return (self.bearingTo(other) + 360) % 360;
    }

}
