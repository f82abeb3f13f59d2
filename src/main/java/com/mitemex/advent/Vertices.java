/*
 * Holds four x and y pairs; set writes one, index 0 to 3.
 */
package com.mitemex.advent;

final class Vertices {
	float[] xs = new float[4];
	float[] ys = new float[4];

	final void set(float x, float y, int index) {
		this.xs[index] = x;
		this.ys[index] = y;
	}

}
