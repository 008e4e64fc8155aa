/*
 * Holds where native ads go in a list: a growing list of fixed positions plus one repeating
 * interval, both set by chained calls on ClientPositioning. clone gives a copy that has its own
 * position list.
 */
package com.nordenor.android.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

/**
 * Where native ads go in a list: fixed positions and a repeating interval.
 */
public class AdClientNativeAdPositioning {

    /**
     * The positions go into the copy's own new list, so adding positions to the copy leaves the
     * source unchanged.
     */
    public static ClientPositioning clone(ClientPositioning positioning) {
        ClientPositioning copy = new ClientPositioning();
        copy.fixedPositions.addAll(positioning.fixedPositions);
        copy.repeatingInterval = positioning.repeatingInterval;
        return copy;
    }

    public static class ClientPositioning {
        /** No repeating ads. */
        public static final int NO_REPEAT = Integer.MAX_VALUE;

        /**
         * Positions are kept in the order they were added; duplicates and unsorted values are
         * stored as given.
         */
        private final List<Integer> fixedPositions = new ArrayList<Integer>();
        private int repeatingInterval = NO_REPEAT;

        public ClientPositioning addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }

        public ClientPositioning enableRepeatingPositions(int interval) {
            repeatingInterval = interval;
            return this;
        }

        /**
         * Returns the live list rather than a copy, so a caller that changes it changes this
         * positioning.
         */
        public List<Integer> getFixedPositions() {
            return fixedPositions;
        }

        public int getRepeatingInterval() {
            return repeatingInterval;
        }
    }
}
