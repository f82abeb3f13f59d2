package com.mitemex.advent;

/**
 * A new score starts with zero points and five lives.
 */
final class Score {
	long points = 0;
	int lives = 5;
}
