package com.obdero.owd5.helpers;

/**
 * Names of zones (groups) and thermostats: not blank, and no longer than the thermostat can show.
 */
public class NameValidatorHelper {
    static final int MAX_ZONE_NAME = 20;
    static final int MAX_THERMOSTAT_NAME = 16;

    public static boolean isZoneOrThermostatNameValid(String name, boolean isZone) {
        String trimmed = name.trim();
        return !trimmed.isEmpty() && trimmed.length() <= (isZone ? MAX_ZONE_NAME : MAX_THERMOSTAT_NAME);
    }
}
