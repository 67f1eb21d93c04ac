package com.garnevan.videocast.common;

import java.util.Locale;

public final class Constants {
    /**
     * Locale for case changes on addresses and host names, so they do not depend on the
     * device language.
     */
    public static final Locale VALID_LOCALE = Locale.US;

    private Constants() {
    }
}
