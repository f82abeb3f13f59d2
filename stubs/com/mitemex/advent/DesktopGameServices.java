// Stand-in for the game services (sign-in, leaderboard, achievements, rating), which are not rebuilt
// here: signed out at start, it keeps what it is given and prints what it is asked.
package com.mitemex.advent;

import java.util.TreeSet;

final class DesktopGameServices implements Controller {
	boolean signedIn;
	int score;
	final TreeSet<Integer> achievements = new TreeSet<>();

	@Override
	public void submitScore(int score) {
		this.score = score;
		System.out.println("game services: score " + score);
	}

	@Override
	public void unlockAchievement(int achievement) {
		if (achievements.add(achievement)) {
			System.out.println("game services: achievement " + achievement + " unlocked");
		}
	}

	@Override
	public void openRating() {
		System.out.println("game services: rating asked for");
	}

	@Override
	public void showAchievements() {
		System.out.println("game services: achievements " + achievements);
	}

	@Override
	public void signIn() {
		signedIn = true;
		System.out.println("game services: signed in as " + getPlayerId());
	}

	@Override
	public String getPlayerId() {
		return signedIn ? "desktop-player" : null;
	}

	@Override
	public void showLeaderboard() {
		System.out.println("game services: leaderboard, score " + score);
	}

	@Override
	public boolean isSignedIn() {
		return signedIn;
	}

	@Override
	public void signOut() {
		signedIn = false;
		System.out.println("game services: signed out");
	}
}
