/*
 * Three synchronization kinds, as bare constants with no fields or methods.
 */
package com.nordenor.android.sdk.type;

/**
 * AdClient synchronization types.
 */
public enum SynchronizationType {
    CLICK_SYN,
    IMPRESSION_SYN,
    IMPRESSION_BEACONS_SYN
}
