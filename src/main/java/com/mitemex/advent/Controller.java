package com.mitemex.advent;

/**
 * Game services: takes scores and achievement numbers; isSignedIn takes no argument.
 */
interface Controller {
  void submitScore(final int score);
  void unlockAchievement(final int achievement);
  void openRating();
  void showAchievements();
  void signIn();
  String getPlayerId();
  void showLeaderboard();
  boolean isSignedIn();
  void signOut();
}
