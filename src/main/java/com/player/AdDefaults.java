package com.player;

/**
 * Ad breaks used when an asset names none: midrolls at 10 and 20 minutes.
 */
final class AdDefaults {
    static final String MIDROLL_SCHEDULE = "first=600;second=1200";

    private AdDefaults() {
    }
}
