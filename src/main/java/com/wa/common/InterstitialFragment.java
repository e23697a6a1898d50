package com.wa.common;

/**
 * Stand-in for the interstitial-ad fragment: ad services are not rebuilt here, so it shows no ad.
 */
public class InterstitialFragment extends BaseFragment {
    public static final String LOG_TAG = InterstitialFragment.class.getSimpleName();
}
