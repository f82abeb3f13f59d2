// Stand-in for libGDX's TextureAtlas.AtlasRegion under the shrunk name g2d.e: a region with its name.
package com.badlogic.gdx.graphics.g2d;

public final class e extends i {
	/** name */
	public String b;
}
