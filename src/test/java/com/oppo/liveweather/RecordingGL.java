/*
 * Records the GL state each glDrawArrays sees. Every GL10 call on the mock goes to answer(), which
 * hands out texture names and tracks the bound texture, vertex size, colour and scissor, appending
 * a Draw at each draw. Calls it doesn't handle get Mockito's default return values. Tracked state
 * carries over between frames; callers clear only draws.
 */
package com.oppo.liveweather;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL10 stood in by a Mockito mock, since no GL driver exists under Robolectric: it hands out
 * texture names and records each glDrawArrays with the state it was drawn in.
 */
final class RecordingGL implements Answer<Object> {

    /** One glDrawArrays: texture bound, vertex count and size, colour, scissor box in force or null. */
    static final class Draw {
        final int texture;
        final int count;
        final int vertexSize;
        final float[] color;
        final int[] scissor;

        Draw(int texture, int count, int vertexSize, float[] color, int[] scissor) {
            this.texture = texture;
            this.count = count;
            this.vertexSize = vertexSize;
            this.color = color;
            this.scissor = scissor;
        }

        @Override
        public String toString() {
            return "draw texture " + texture + ", " + count + " vertices, colour " + Arrays.toString(color)
                    + (scissor == null ? "" : ", scissor " + Arrays.toString(scissor));
        }
    }

    /**
     * stubOnly skips Mockito's log of invocations, which would otherwise grow with every call over
     * thousands of frames.
     */
    final GL10 gl = mock(GL10.class, withSettings().stubOnly().defaultAnswer(this));
    final List<Draw> draws = new ArrayList<>();

    /**
     * Names start at 1 and only rise, so no two textures share a name and none is 0.
     */
    private int mNextTexture = 1;
    private int mTexture;
    private int mVertexSize;
    /**
     * Opaque white until glColor4f is first called.
     */
    private float[] mColor = {1.0f, 1.0f, 1.0f, 1.0f};
    private int[] mScissor;
    private boolean mScissorOn;

    @Override
    public Object answer(InvocationOnMock invocation) throws Throwable {
        Object[] a = invocation.getArguments();
        switch (invocation.getMethod().getName()) {
            case "glGenTextures":
                // Only the int[] overload gets names, filled from the given offset; a call with an
                // IntBuffer gets none.
                if (a[1] instanceof int[]) {
                    for (int i = 0; i < (Integer) a[0]; i++) {
                        ((int[]) a[1])[(Integer) a[2] + i] = mNextTexture++;
                    }
                }
                break;
            case "glBindTexture":
                // a[1] is the texture name; a[0] is the target.
                mTexture = (Integer) a[1];
                break;
            case "glVertexPointer":
                mVertexSize = (Integer) a[0];
                break;
            case "glColor4f":
                // A new array each time, for this and the scissor box, because each Draw keeps a
                // reference, and changing the array in place would rewrite earlier records.
                mColor = new float[]{(Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]};
                break;
            case "glScissor":
                mScissor = new int[]{(Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]};
                break;
            case "glEnable":
            case "glDisable":
                // Only the scissor test is tracked; a box set while the test is off is kept and
                // reported once the test is enabled.
                if ((Integer) a[0] == GL10.GL_SCISSOR_TEST) {
                    mScissorOn = invocation.getMethod().getName().equals("glEnable");
                }
                break;
            case "glDrawArrays":
                // a[2] is the vertex count; the scissor box is recorded as null while the test is
                // off.
                draws.add(new Draw(mTexture, (Integer) a[2], mVertexSize, mColor, mScissorOn ? mScissor : null));
                break;
            default:
        }
        // Mockito's defaults answer the return value, for example 0 for calls that return int.
        return RETURNS_DEFAULTS.answer(invocation);
    }
}
