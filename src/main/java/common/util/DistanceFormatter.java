/*
 * Turns a distance in meters into a short display string, using feet and miles for exactly
 * Locale.US or Locale.UK and meters and kilometers otherwise. Every public entry point ends in
 * formatWithUnit, which rebuilds the shared static DecimalFormat for the locale before branching,
 * so the kilometer and mile helpers depend on being reached through it. The minor-update flag
 * changes only the shortest distances, which then read "now".
 */
package common.util;

import nav.engine.model.DistanceUnits.DistanceUnit;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class DistanceFormatter {

	/**
	 * Rounded figure; 1609 m formats as "1 mi".
	 */
	public static final double METERS_PER_MILE = 1609f;

	public static final double FEET_PER_MILE = 5280f;
	/**
	 * Used as a divisor: meters / 0.3048 gives feet, so 100 m is about 328 ft.
	 */
	public static final double FEET_PER_METER = 0.3048;

	/**
	 * Reassigned by formatWithUnit on every call; formatKilometers and formatMiles read whichever
	 * instance was set last.
	 */
	private static DecimalFormat formatter;

	private DistanceFormatter() {
	}

	public static String format(int distanceInMeters, boolean isMinorMessageUpdate) {
		Locale locale = Locale.getDefault();
		return formatForLocale(distanceInMeters, isMinorMessageUpdate, locale);
	}

	public static String formatDefault(int distanceInMeters) {
		return format(distanceInMeters, false);
	}

	public static String formatForLocale(int distanceInMeters, boolean isMinorMessageUpdate, Locale locale) {
		// Only exact equality counts, so a locale such as plain English without a country gets
		// kilometers.
		if (usesImperial(locale))
			return formatWithUnit(distanceInMeters, isMinorMessageUpdate, locale, DistanceUnit.MILES);
		return formatWithUnit(distanceInMeters, isMinorMessageUpdate, locale, DistanceUnit.KILOMETERS);
	}

	public static String formatInUnit(int distanceInMeters, boolean isMinorMessageUpdate,
			DistanceUnit distanceUnit) {
		Locale locale = Locale.getDefault();
		return formatWithUnit(distanceInMeters, isMinorMessageUpdate, locale, distanceUnit);
	}

	public static String formatWithUnit(int distanceInMeters, boolean isMinorMessageUpdate, Locale locale,
			DistanceUnit distanceUnit) {
		formatter = (DecimalFormat) NumberFormat.getNumberInstance(locale);
		// "#.#" keeps at most one decimal, with the locale's separator, and drops a trailing zero:
		// 1500 m gives "1.5 km", 2000 m gives "2 km".
		formatter.applyPattern("#.#");
		// Zero yields an empty string before any unit is chosen.
		if (distanceInMeters == 0)
			return "";
		switch (distanceUnit) {
		case MILES:
			return formatFeetOrMiles(distanceInMeters, isMinorMessageUpdate);
		case KILOMETERS:
			return formatKilometersOrMeters(distanceInMeters, isMinorMessageUpdate);
		}
		// Reached for any DistanceUnit other than MILES and KILOMETERS.
		return "";
	}

	private static boolean usesImperial(Locale locale) {
		return locale.equals(Locale.US) || locale.equals(Locale.UK);
	}

	private static String formatFeet(double distanceInFeet, boolean isMinorMessageUpdate) {
		if (isMinorMessageUpdate)
			return "now";
		// Floors to the whole foot, so 6.56 ft prints "6 ft".
		return String.format(Locale.getDefault(), "%d ft", (int) Math.floor(distanceInFeet));
	}

	private static String formatFeetRounded(double distanceInFeet) {
		int roundedDistanceInFeet = roundToTens(distanceInFeet);
		return String.format(Locale.getDefault(), "%d ft", roundedDistanceInFeet);
	}

	private static String formatKilometers(int distanceInMeters) {
		String formattedKilometerDistance = formatter.format(distanceInMeters / 1000f);
		return String.format(Locale.getDefault(), "%s km", formattedKilometerDistance);
	}

	private static String formatKilometersOrMeters(int distanceInMeters, boolean isMinorMessageUpdate) {
		// 100 m and above show as kilometers (100 gives "0.1 km"), 11 to 99 m as meters, and 10 m
		// or less go through formatShort.
		if (distanceInMeters >= 100)
			return formatKilometers(distanceInMeters);
		else if (distanceInMeters > 10)
			return formatMeters(distanceInMeters);
		return formatShort(distanceInMeters, isMinorMessageUpdate);
	}

	private static String formatMeters(int distanceInMeters) {
		return String.format(Locale.getDefault(), "%s m", distanceInMeters);
	}

	private static String formatMiles(int distanceInMeters) {
		String formattedMileDistance = formatter.format(distanceInMeters / (double) METERS_PER_MILE);
		return String.format(Locale.getDefault(), "%s mi", formattedMileDistance);
	}

	private static String formatFeetOrMiles(int distanceInMeters, boolean isMinorMessageUpdate) {
		// Example: 2 m is 6.56 ft and goes to formatFeet; 100 m is 328.08 ft, under 528, and shows
		// "320 ft"; 1609 m is past a tenth of a mile and shows "1 mi".
		double distanceInFeet = distanceInMeters / FEET_PER_METER;
		if (distanceInFeet < 10)
			return formatFeet(distanceInFeet, isMinorMessageUpdate);
		// below a tenth of a mile the distance is shown in feet, rounded down to tens
		if (distanceInFeet < FEET_PER_MILE / 10)
			return formatFeetRounded(distanceInFeet);
		return formatMiles(distanceInMeters);
	}

	private static int roundToTens(double value) {
		// Floors rather than rounds to the nearest ten: 328.08 becomes 320, not 330.
		return (int) Math.floor(value / 10) * 10;
	}

	private static String formatShort(int distanceInMeters, boolean isMinorMessageUpdate) {
		if (isMinorMessageUpdate)
			return "now";
		return formatMeters(distanceInMeters);
	}
}
