/*
 * Draws a textured paper-boat quad that rides along a sampled path. Each onDraw reads one position
 * and velocity sample from the arrays passed to loadGestureInfo, builds a local frame whose x axis
 * follows the velocity, and draws the quad in that frame. The caller must call setDim and setSize
 * before init, which allocates the quad at the set size, and must call load before drawing so the
 * texture exists. A frame counter walks the samples modulo the count from init, and each wrap to
 * zero marks the boat as arrived until start clears the flag.
 */
package com.oppo.liveweather.freepaperboat;

import android.renderscript.Float4;
import android.renderscript.Matrix4f;

import com.oppo.liveweather.GLThunderShowerRender;
import com.oppo.liveweather.newthundershower.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLPaperBoat implements GLWave.IPaperBoatOperation {
    private static final String TAG = "GLPaperBoat";

    private static final boolean DEBUG = false;
    /* paper boat's resource id set */
    private static final int[] RESOURCE_IDS = new int[]{
        R.drawable.paper_boat
    };

    public static GLWave.IPaperBoatOperation getInstance() {
        return new GLPaperBoat();
    }

    private int mTextureID;
    private float mSize = 1f;
    private float mWidth, mHeight;

    /**
     * Quad corners in x, y, z, w order with w = 1, so four floats per vertex; the vertex count
     * drawn is this length divided by 4.
     */
    private float[] mVerticesArray;
    private FloatBuffer mVertexBuffer;
    private float[] mTexturesArray;
    private FloatBuffer mTextureBuffer;

    private int mTDiscrete;
    private int mUDiscrete;

    /**
     * Sample arrays from loadGestureInfo, read with a stride of 4 floats per sample indexed by
     * mTimer; only the first three floats of each group are used.
     */
    private float[] mPositionInfo;
    private float[] mVelocityInfo;

    private Float4[] mTempVecs = new Float4[] {
        new Float4(), new Float4(), new Float4()
    };
    private Matrix4f mTempMat = new Matrix4f();

    private float[] mPosition = new float[3];
    private float[] mVelocity = new float[3];


    private boolean hasArrived;

    /**
     * Index of the sample drawn next; it runs from 0 to mUDiscrete − 1 and start() does not reset
     * it.
     */
    private int mTimer;

    private GLPaperBoat() {}

    private void allocateBuffers(float size) {
        // Corner order (-,-), (-,+), (+,-), (+,+) forms two triangles as a strip; the texture
        // coordinates below give the bottom corners t = 1 and the top corners t = 0.
        mVerticesArray = new float[]{
            -0.5f * size, -0.5f * size, 0.0f, 1.0f,
            -0.5f * size, 0.5f * size, 0.0f, 1.0f,
            0.5f * size, -0.5f * size, 0.0f, 1.0f,
            0.5f * size, 0.5f * size, 0.0f, 1.0f
        };
        mTexturesArray = new float[]{
            0.0f, 1.0f,		0.0f, 0.0f,
            1.0f, 1.0f,		1.0f, 0.0f
        };

        // GL reads client arrays from direct, native-ordered buffers, and each float takes 4
        // bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(mVerticesArray.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer().put(mVerticesArray);
        // put leaves the position at the end of the data, so it is reset to 0 or GL would read
        // past it.
        mVertexBuffer.position(0);

        ByteBuffer tbb = ByteBuffer.allocateDirect(mTexturesArray.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        mTextureBuffer = tbb.asFloatBuffer().put(mTexturesArray);
        mTextureBuffer.position(0);
    }

    @Override
    public void load(GL10 gl, GLThunderShowerRender r) {
        mTextureID = r.loadTexture(gl, RESOURCE_IDS[0]);
    }

    @Override
    public void loadGestureInfo(float[][] edges) {
        // Only the references are stored, so later changes the caller makes to these arrays show
        // up on the next onDraw; index 0 holds positions and index 1 holds velocities.
        mPositionInfo = edges[0];
        mVelocityInfo = edges[1];
    }

    private float getRotateAngle(double alpha, double beta, double gamma) {

        double k = Math.sqrt(alpha * alpha + beta * beta + gamma * gamma);
        double theta = Math.acos(alpha / k);

        return (float) (180.0 * theta / Math.PI);
    }

    /**
     * Writes u × v back into u and returns u, so callers pass a scratch copy when u must survive;
     * null input comes back unchanged.
     */
    private Float4 cross(Float4 u, Float4 v) {
        if (u != null && v != null) {
            float x = u.y * v.z - u.z * v.y;
            float y = u.z * v.x - u.x * v.z;
            float z = u.x * v.y - u.y * v.x;
            u.x = x;
            u.y = y;
            u.z = z;
        }
        return u;
    }

    private float dot(float[] u, float[] v) {
        float res = 0.0f;
        if (u != null && v != null) {
            res = u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
        }
        return res;
    }

    /**
     * Scales v to unit length in place; a zero-length vector is left as it is rather than divided
     * by zero.
     */
    private Float4 normalize(Float4 v) {
        if (v != null) {
            float len = (float) Math.sqrt(Math.pow(v.x, 2) + Math.pow(v.y, 2) + Math.pow(v.z, 2));
            if (Float.compare(len, 0.0f) != 0) {
                v.x /= len;
                v.y /= len;
                v.z /= len;
            }
        }
        return v;
    }

    /**
     * Maps local x to the unit velocity u, local y to v = z × u = (−u.y, u.x, 0) and local z to
     * world z, then translates to position; for u = (1, 0, 0) this gives v = (0, 1, 0), the
     * identity rotation. Matrix4f stores column-major, so entries (3, 0..2) become the
     * translation.
     */
    private void gestureModifyBegin(GL10 gl, float[] position, float[] velocity) {
        mTempVecs[0].x = 0.0f;
        mTempVecs[0].y = 0.0f;
        mTempVecs[0].z = 1.0f;
        Float4 w = mTempVecs[0];
        mTempVecs[1].x = velocity[0];
        mTempVecs[1].y = velocity[1];
        mTempVecs[1].z = velocity[2];
        Float4 u = normalize(mTempVecs[1]);
        // cross overwrites its first argument, so w is copied here to keep it intact for row 2.
        mTempVecs[2].x = w.x;
        mTempVecs[2].y = w.y;
        mTempVecs[2].z = w.z;
        Float4 v = cross(mTempVecs[2], u);

        mTempMat.loadIdentity();
        mTempMat.set(0, 0, u.x);
        mTempMat.set(0, 1, u.y);
        mTempMat.set(0, 2, u.z);
        mTempMat.set(1, 0, v.x);
        mTempMat.set(1, 1, v.y);
        mTempMat.set(1, 2, v.z);
        mTempMat.set(2, 0, w.x);
        mTempMat.set(2, 1, w.y);
        mTempMat.set(2, 2, w.z);
        mTempMat.set(3, 0, position[0]);
        mTempMat.set(3, 1, position[1]);
        mTempMat.set(3, 2, position[2]);

        // Pushing first lets gestureModifyEnd restore the caller's matrix; the two calls must be
        // paired.
        gl.glPushMatrix();
        gl.glMultMatrixf(mTempMat.getArray(), 0);
    }

    private void gestureModifyEnd(GL10 gl) {
        gl.glPopMatrix();
    }

    /**
     * Linearly squeezes [pyMin, pyMax] into its own sub-range between fractions alpha and beta.
     * With onDraw's values, −0.6h maps to −0.504h and −0.3h maps to −0.429h. Inputs outside the
     * range are extrapolated, not clamped, and pyMax must differ from pyMin.
     */
    private float positionYAdapter(float py, float pyMin, float pyMax, float alpha, float beta) {
        float gamma = (py - pyMin) / (pyMax - pyMin);
        gamma = (beta - alpha) * gamma + alpha;
        return gamma * (pyMax - pyMin) + pyMin;
    }

    @Override
    public void onDraw(GL10 gl, float darkCoefficient) {
        // Until loadGestureInfo has supplied both arrays, nothing is drawn and the timer does not
        // advance.
        if (mPositionInfo != null && mVelocityInfo != null) {

            /* need to bind position and velocity */
            mPosition[0] = mPositionInfo[mTimer * 4];
            mPosition[1] = positionYAdapter(
                    mPositionInfo[mTimer * 4 + 1], -0.6f * mHeight, -0.3f * mHeight, 0.32f, 0.57f);
            mPosition[2] = mPositionInfo[mTimer * 4 + 2];
            // The velocity only sets the heading, because normalize removes its length; shrinking
            // x and y relative to z tilts that heading toward z.
            mVelocity[0] = 0.6f * mVelocityInfo[mTimer * 4];
            mVelocity[1] = 0.4f * mVelocityInfo[mTimer * 4 + 1];
            mVelocity[2] = mVelocityInfo[mTimer * 4 + 2];

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glVertexPointer(4, GL10.GL_FLOAT, 0, mVertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
            gl.glColor4f(darkCoefficient, darkCoefficient, darkCoefficient, darkCoefficient);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
            gestureModifyBegin(gl, mPosition, mVelocity);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mVerticesArray.length / 4);
            gestureModifyEnd(gl);

            // Wrapping to 0 after the last sample marks one full pass along the path; hasArrived
            // then stays true until start() is called.
            mTimer = (mTimer + 1) % mUDiscrete;
            if (mTimer == 0 && !hasArrived) {
                hasArrived = true;
            }
        }
    }

    @Override
    public boolean hasArrived() {
        return hasArrived;
    }

    @Override
    public void start() {
        hasArrived = false;
    }

    @Override
    public void init(BSplinePathEngine.BSplinePathEingineInfo info) {
        mTDiscrete = info.discreteT;
        mUDiscrete = info.discreteU;
        /* the size is set before init(), so the buffers are allocated here */
        allocateBuffers(mSize);
    }

    @Override
    public void setDim(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void setSize(float sz) {
        mSize = sz;
    }

}
