package com.fenbetia.wps;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** What a cache file holds; {@link #toString()} is its token in file names. */
public enum CacheDataType {
    AP, GSM, WCDMA, CDMA;

    static final Set<CacheDataType> CELL_TYPES = EnumSet.range(GSM, CDMA);

    /** The type of the token, null if none. */
    static CacheDataType of(String token) {
        for (CacheDataType type : values()) {
            if (type.toString().equals(token)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
