/*
 * Replacement for the com.dutils library, which can't be had: only the members that the plug-in
 * calls, written from its callers. A 4x4 matrix kept in column-major order, as glMultMatrixf takes it.
 */
package com.dutils.math;

import com.dutils.buffer.IBufferFactory;

import java.nio.FloatBuffer;

public class Matrix4f {
    private final float[] mValues = new float[16];
    private final float[] mTemp = new float[16];
    private final FloatBuffer mBuffer = IBufferFactory.newFloatBuffer(16);

    public Matrix4f() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            mValues[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    /** Sets the translation column, leaving the rest as it is. */
    public void setTranslation(float x, float y, float z) {
        mValues[12] = x;
        mValues[13] = y;
        mValues[14] = z;
    }

    public void set(Matrix4f m) {
        System.arraycopy(m.mValues, 0, mValues, 0, 16);
    }

    /** Sets this matrix to a rotation of angle degrees about the z axis. */
    public void rotZ(float angle) {
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        setIdentity();
        mValues[0] = c;
        mValues[1] = s;
        mValues[4] = -s;
        mValues[5] = c;
    }

    /** this = this * m. */
    public void mul(Matrix4f m) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += mValues[k * 4 + row] * m.mValues[col * 4 + k];
                }
                mTemp[col * 4 + row] = sum;
            }
        }
        System.arraycopy(mTemp, 0, mValues, 0, 16);
    }

    public FloatBuffer asFloatBuffer() {
        mBuffer.clear();
        mBuffer.put(mValues).position(0);
        return mBuffer;
    }
}
