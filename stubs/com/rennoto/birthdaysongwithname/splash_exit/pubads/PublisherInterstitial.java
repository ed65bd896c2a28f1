// Stand-in for a publisher interstitial ad (an ad service, not rebuilt): declared, never called.
package com.rennoto.birthdaysongwithname.splash_exit.pubads;

public class PublisherInterstitial {
}
