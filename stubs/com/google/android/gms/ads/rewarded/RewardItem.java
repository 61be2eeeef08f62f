// Stand-in for the ad service, which is not served here: it never loads an ad.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
