/*
 * Maps the integer flag the server sends for a maintenance notice to one of three constants.
 */
package com.galvano.platform.common.notice.maintenance;

/** The joyple_check flag of a maintenance notice; an unknown flag means none. */
public enum MaintenanceType {
    NONE(0),
    MAINTENANCE(1),
    EMERGENCY(2);

    private final int mServerValue;

    MaintenanceType(int serverValue) {
        mServerValue = serverValue;
    }

    public static MaintenanceType GetMaintenanceTypeByServerValue(int serverValue) {
        // A linear scan over the constants; the values are distinct, so the first match is the
        // only one, and a flag such as 3 falls through to NONE.
        for (MaintenanceType type : values()) {
            if (type.mServerValue == serverValue) {
                return type;
            }
        }
        return NONE;
    }
}
