package com.mitemex.advent;

/**
 * Movement comes from Mover; only the kind and the damage are added.
 */
final class Coin extends Mover {

	int kind, damage;
}
