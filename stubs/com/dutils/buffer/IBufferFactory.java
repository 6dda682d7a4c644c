/*
 * Replacement for the com.dutils library, which can't be had: only the member that the plug-in
 * calls, written from its caller.
 */
package com.dutils.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class IBufferFactory {

    private IBufferFactory() {
    }

    /** A direct, native-order FloatBuffer of size floats, as GL10's pointers need. */
    public static FloatBuffer newFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
