/*
 * A Runnable whose run does nothing; it only keeps its owner.
 */
package com.mitemex.advent;

final class NoopTask implements Runnable {
	final GameScreen owner;

	NoopTask(GameScreen owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
	}

}
