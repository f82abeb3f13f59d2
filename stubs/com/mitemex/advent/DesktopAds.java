// Stand-in for the ad service, which is not rebuilt here: it prints what it is asked and runs an
// interstitial's callback at once, as a closed ad would.
package com.mitemex.advent;

final class DesktopAds implements ScreenManager {

	@Override
	public void showInterstitial(Runnable onClosed) {
		System.out.println("ads: interstitial");
		onClosed.run();
	}

	@Override
	public void showBanner() {
		System.out.println("ads: show banner");
	}

	@Override
	public void hideBanner() {
		System.out.println("ads: hide banner");
	}
}
