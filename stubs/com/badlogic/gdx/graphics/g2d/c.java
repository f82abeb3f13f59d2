// Stand-in for libGDX's TextureAtlas under the shrunk name g2d.c: reads a pack file through the real
// TextureAtlas.TextureAtlasData, with u and v from the page size the pack states. It loads no page image: the
// game binds every region to a texture of its own.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public final class c {
	/** regions */
	public final Array<e> b = new Array<>();

	public c() {
	}

	public c(FileHandle packFile) {
		TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(packFile, packFile.parent(), false);
		for (TextureAtlas.TextureAtlasData.Region region : data.getRegions()) {
			e atlasRegion = new e();
			atlasRegion.b = region.name;
			atlasRegion.m = region.left / region.page.width;
			atlasRegion.n = region.top / region.page.height;
			atlasRegion.o = (region.left + region.width) / region.page.width;
			atlasRegion.p = (region.top + region.height) / region.page.height;
			atlasRegion.q = region.width;
			atlasRegion.r = region.height;
			b.add(atlasRegion);
		}
	}

	/** dispose: the atlas owns no texture */
	public void b() {
	}

	/** findRegion */
	public e a(String name) {
		for (int index = 0; index < b.size; index++) {
			if (b.get(index).b.equals(name)) {
				return b.get(index);
			}
		}
		return null;
	}

	/** addRegion */
	public e a(String name, i region) {
		e atlasRegion = new e();
		atlasRegion.b = name;
		atlasRegion.l = region.l;
		atlasRegion.m = region.m;
		atlasRegion.n = region.n;
		atlasRegion.o = region.o;
		atlasRegion.p = region.p;
		atlasRegion.q = region.q;
		atlasRegion.r = region.r;
		b.add(atlasRegion);
		return atlasRegion;
	}
}
