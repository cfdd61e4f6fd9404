/*
 * Cannot be instantiated: the private constructor leaves only the static helper. It returns
 * Enum<?>, so callers cast back to their enum type.
 */
package com.galvano.platform.billing.pg.google;

final class EnumOrDefault {
    private EnumOrDefault() {
    }

    /** value, or defaultValue when value is null. */
    static Enum<?> orDefault(Enum<?> value, Enum<?> defaultValue) {
        return value != null ? value : defaultValue;
    }
}
