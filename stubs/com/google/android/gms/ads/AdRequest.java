package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: an ad request, made with its Builder; nothing reads
 * it here.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
