package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' RewardItem: the reward of a watched ad. No ad is served here,
 * so none is ever given, and the app reads nothing from it.
 */
public interface RewardItem {
}
