// Stand-in for libGDX's Array under the shrunk name utils.a_2: its size as a field, handed on to a real Array.
package com.badlogic.gdx.utils;

public final class a_2<T> {
	/** size */
	public int b;
	private final Array<T> items = new Array<>();

	/** get */
	public T a(int index) {
		return items.get(index);
	}

	public void add(T item) {
		items.add(item);
		b = items.size;
	}
}
