package com.game.flow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.utils.BufferUtils;

/**
 * Test stand-in for libGDX's native buffer code: unsafe buffers are plain direct buffers. The
 * copies into them stay no-ops, since the stand-in GL reads no buffer.
 */
@Implements(BufferUtils.class)
public class ShadowBufferUtils {

	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}
}
