// Stand-in for libGDX's ShaderProgram under the shrunk name glutils.n: hands each call on to a real
// ShaderProgram.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.math.Matrix4;

public final class n {
	private final ShaderProgram program;

	public n(ShaderProgram program) {
		this.program = program;
	}

	/** bind */
	public void a() {
		program.bind();
	}

	/** setUniformMatrix */
	public void a(String name, Matrix4 matrix) {
		program.setUniformMatrix(name, matrix);
	}

	/** setUniformi(name, 0) */
	public void a(String name) {
		program.setUniformi(name, 0);
	}

	/** end: the real ShaderProgram's end does nothing in this libGDX version */
	public static void c() {
	}
}
