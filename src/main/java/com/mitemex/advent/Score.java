package com.mitemex.advent;

/**
 * A new clock starts at zero elapsed time, on frame five.
 */
final class Score {
	long elapsed = 0;
	int frame = 5;
}
