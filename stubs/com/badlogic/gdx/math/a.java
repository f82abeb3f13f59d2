// Stand-in for libGDX's MathUtils under the shrunk name math.a: hands each call on to the real MathUtils.
package com.badlogic.gdx.math;

public final class a {

	private a() {
	}

	/** random, 0 to range inclusive */
	public static int a(int range) {
		return MathUtils.random(range);
	}

	/** random, start to end inclusive */
	public static int a(int start, int end) {
		return MathUtils.random(start, end);
	}

	/** randomBoolean */
	public static boolean a() {
		return MathUtils.randomBoolean();
	}

	/** sinDeg */
	public static float b(float degrees) {
		return MathUtils.sinDeg(degrees);
	}

	/** cosDeg */
	public static float c(float degrees) {
		return MathUtils.cosDeg(degrees);
	}

	/** round */
	public static int d(float value) {
		return MathUtils.round(value);
	}
}
