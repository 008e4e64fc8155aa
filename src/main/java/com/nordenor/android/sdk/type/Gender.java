package com.nordenor.android.sdk.type;

/**
 * Gender used in ad targeting.
 */
public enum Gender {
    MALE,
    FEMALE
}
