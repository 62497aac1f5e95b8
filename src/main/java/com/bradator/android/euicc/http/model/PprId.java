/*
 * Lists PPR identifiers whose ordinal equals their bit position in a mapping array; fromMapping
 * builds an EnumSet from such an array, and compare tests two sets while allowing null.
 */
package com.bradator.android.euicc.http.model;

import android.util.Log;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum  PprId {

    PPR_UPD_CTRL,
    PPR1,
    PPR2,;

    private static final String TAG = "PprId";

    /**
     * Two nulls count as equal and a single null as unequal. Otherwise Set.equals compares
     * elements, so an EnumSet and a HashSet with the same members match.
     */
    public static boolean compare(Set<PprId> s1, Set<PprId> s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.equals(s2);
    }

    /**
     * Null gives null and empty gives an empty set, and entries beyond the three constants are
     * logged and dropped. For example, {false, true} gives {PPR1}, and a 5-entry array logs "max
     * expected 3, found 5".
     */
    public static Set<PprId> fromMapping(boolean[] mapping) {
        if (mapping == null) {
            return null;
        }
        int max = PprId.values().length;
        int len = mapping.length;
        Set<PprId> result = EnumSet.noneOf(PprId.class);
        if (len == 0) {
            return result;
        }
        boolean warnExtraValues = len > max;
        if (warnExtraValues) {
            Log.w(TAG, String.format(Locale.US,
                    "fromMapping: extra PPR IDs detected " +
                            "(max expected %d, found %d)",
                    max, len));
            len = max;
        }

        for (int i = 0; i < len; i++) {
            if (mapping[i]) {
                result.add(PprId.values()[i]);
            }
        }
        return result;
    }
}
