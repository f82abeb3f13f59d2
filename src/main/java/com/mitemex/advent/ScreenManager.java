package com.mitemex.advent;

/**
 * Ads, handed in by the start.
 */
interface ScreenManager {
  void showInterstitial(Runnable onClosed);
  void showBanner();
  void hideBanner();
}
