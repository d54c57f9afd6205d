package com.game.flow;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

/**
 * Test stand-in for libGDX's native image code: a PNG gives a blank pixmap of its size, read from
 * its header, which is all the stand-in GL needs. Drawing into pixmaps stays a no-op.
 */
@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
	private static final int RGBA8888 = 4;
	private static final int[] BYTES_PER_PIXEL = { 4, 1, 2, 3, 4, 2, 2 };

	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		int width = ByteBuffer.wrap(buffer, offset + 16, 4).getInt();
		int height = ByteBuffer.wrap(buffer, offset + 20, 4).getInt();
		return newPixmap(nativeData, width, height, requestedFormat == 0 ? RGBA8888 : requestedFormat);
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		nativeData[0] = 1;
		nativeData[1] = width;
		nativeData[2] = height;
		nativeData[3] = format;
		return ByteBuffer.allocateDirect(width * height * BYTES_PER_PIXEL[format]);
	}
}
