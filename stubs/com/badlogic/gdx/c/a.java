// Stand-in for libGDX's FileHandle under the shrunk name c.a: hands each call on to the real FileHandle.
package com.badlogic.gdx.c;

import com.badlogic.gdx.files.FileHandle;

public final class a {
	public final FileHandle handle;

	public a(FileHandle handle) {
		this.handle = handle;
	}

	/** readBytes */
	public byte[] m() {
		return handle.readBytes();
	}

	/** length */
	public long e() {
		return handle.length();
	}

	/** exists */
	public boolean d() {
		return handle.exists();
	}

	/** readString */
	public String l() {
		return handle.readString();
	}
}
