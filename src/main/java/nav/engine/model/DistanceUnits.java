/*
 * Lists the two units, kilometers and miles, that a distance can be shown in.
 */
package nav.engine.model;

/**
 * Units DistanceFormatter can show a distance in.
 */
public final class DistanceUnits {
    private DistanceUnits() {
    }

    public enum DistanceUnit {
        KILOMETERS, MILES
    }
}
