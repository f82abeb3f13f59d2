package com.mitemex.advent;

/**
 * Movement comes from Mover; only grid row and column are added.
 */
final class Coin extends Mover {

	int row, col;
}
