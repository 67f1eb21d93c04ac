package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for Google Mobile Ads' MobileAds: no ad service is reachable, so nothing is set up and
 * the rewarded video ad never loads (its listener hears onRewardedVideoAdFailedToLoad).
 */
public class MobileAds {
    /** What the failed load reports: the service had no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                });
            }

            @Override
            public boolean isLoaded() {
                return false;
            }

            @Override
            public void show() {
            }

            @Override
            public void destroy(Context context) {
                listener = null;
            }
        };
    }
}
