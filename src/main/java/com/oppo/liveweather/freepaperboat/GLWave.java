/*
 * Draws a two-layer animated water wave from edge points supplied by a B-spline path engine, and a
 * paper boat riding on it once the wave has finished rising. For the first 2000 frames the wave is
 * lowered by an offset that decays exponentially to zero. After that the boat is drawn each frame
 * until it reports arrival, then it waits a random number of frames before restarting. Each onDraw
 * uploads the engine's points, draws both layers, passes the same edge data to the boat and stores
 * it in mEdges.
 */
package com.oppo.liveweather.freepaperboat;

import com.oppo.liveweather.GLThunderShowerRender;
import com.oppo.liveweather.newthundershower.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLWave implements GLThunderShowerRender.IWaveOperation, Comparable<Float> {
    private static final String TAG = "GLWave";

    private static final boolean DEBUG = false;
    private static final int[] RESOURCE_IDS = new int[]{
        R.drawable.wave_1,
        R.drawable.wave_2
    };
    /* frames of the wave rising animation */
    private static final long TIMER_COUNT = 2000L;
    private static final int DELAYED_UP = 888;
    /**
     * Restart delays fall in 444 to 887 frames, because nextInt(444) returns 0 to 443 and
     * DELAYED_DOWN is then added.
     */
    private static final int DELAYED_DOWN = DELAYED_UP / 2;

    private static final Random RAND_GEN = new Random();

    private int delayed;

    public float[][] mEdges = null;
    private int[] mTextureIDs = new int[2];
    private FloatBuffer mVertexBuffer;

    private float[] mTextureArray;
    private FloatBuffer mTextureBuffer;
    private long mTimer;

    private BSplinePathEngine mPathEngine;

    /**
     * Starts at −1, the value the rise formula gives at frame 0, and only ever holds values in
     * [−1, 0].
     */
    private float mWaveIncRatio = -1.0f;

    private IPaperBoatOperation mPaperBoatOperation;

    private boolean mIsShowBoat;

    /* frames waited before the boat starts again */
    private long mBoatDelayed;

    private static final double ANIM_FACTOR = -3.0;

    private GLWave(float fovy, float aspect, float dist) {
        delayed = RAND_GEN.nextInt(DELAYED_DOWN) + DELAYED_DOWN;

        initPathEngine(fovy, aspect, dist);
        initPaperBoat();

        allocateBuffers();
    }

    public static GLThunderShowerRender.IWaveOperation getInstance(float fovy, float aspect, float dist) {
        return new GLWave(fovy, aspect, dist);
    }

    private void initPathEngine(float fovy, float aspect, float dist) {
        mPathEngine = BSplinePathEngine.getDefaultInstance(fovy, aspect, dist);
        if (mPathEngine != null) {
            mPathEngine.operationRequest(BSplinePathEngine.TaskType.LOAD);
        }
    }

    private void initPaperBoat() {
        mPaperBoatOperation = GLPaperBoat.getInstance();
        float[] dimension = mPathEngine.getDimension();
        mPaperBoatOperation.setDim(dimension[0], dimension[1]);

        // The boat's side is 14.4% of the view width, set before init so that the quad is built at
        // that size.
        mPaperBoatOperation.setSize(0.144f * dimension[0]);

        mPaperBoatOperation.init(mPathEngine.getBSplinePathEingineInfo());

        RAND_GEN.setSeed(System.currentTimeMillis());
    }

    private void allocateBuffers() {
        int edgePointsNum = mPathEngine.getEdgePointsNum();
        // Holds edgePointsNum vertices of 4 floats at 4 bytes each; each onDraw's put must fit in
        // this capacity or it throws.
        ByteBuffer vbb = ByteBuffer.allocateDirect(edgePointsNum * 4 * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.position(0);

        if (GLThunderShowerRender.isBasedOnMTK()) {
            mTextureArray = new float[edgePointsNum];
        } else {
            mTextureArray = new float[edgePointsNum * 2];
        }

        int standard = mTextureArray.length;
        // Each step of 4 writes two (s, t) pairs that share one s, with t = 0 and then t = 1,
        // while s runs from 0 to 1 along the strip; for a length of 8, s is 0 at i = 0 and 1 at i
        // = 4. The length must be a multiple of 4 and larger than 4.
        for (int i = 0; i < standard; i += 4) {
            mTextureArray[i] = (float) i / (standard - 4);
            mTextureArray[i + 1] = 0.0f;

            mTextureArray[i + 2] = (float) i / (standard - 4);
            mTextureArray[i + 3] = 1.0f;
        }

        ByteBuffer tbb = null;
        if (GLThunderShowerRender.isBasedOnMTK()) {
            tbb = ByteBuffer.allocateDirect(edgePointsNum * 4);
        } else {
            tbb = ByteBuffer.allocateDirect(edgePointsNum * 2 * 4);
        }
        tbb.order(ByteOrder.nativeOrder());
        mTextureBuffer = tbb.asFloatBuffer();
        mTextureBuffer.put(mTextureArray);
        mTextureBuffer.position(0);
    }

    /* restarts the boat after a random delay once it has arrived */
    private void startBoat() {
        // Counts once per frame and only while the boat has arrived, so the pause lasts delayed
        // frames before start() runs and a new delay is drawn.
        if (mPaperBoatOperation.hasArrived()) {
            if (mBoatDelayed < delayed) {
                mBoatDelayed++;
            } else {
                mPaperBoatOperation.start();
                mBoatDelayed = 0;
                delayed = RAND_GEN.nextInt(DELAYED_DOWN) + DELAYED_DOWN;
            }
        }
    }

    @Override
    public void load(GL10 gl, GLThunderShowerRender r) {
        mTextureIDs[0] = r.loadTexture(gl, RESOURCE_IDS[0]);
        mTextureIDs[1] = r.loadTexture(gl, RESOURCE_IDS[1]);

        if (mPaperBoatOperation != null) {
            mPaperBoatOperation.load(gl, r);
        }
    }

    @Override
    public void recycle() {

        // After this the engine is gone, so onDraw, getTranslatef and getEdgesNum must not be
        // called again.
        if (mPathEngine != null) {
            mPathEngine.recycle();
            mPathEngine = null;
        }
    }

    /**
     * The ratio is −e^(−3t/2000): −1 at t = 0, about −0.22 at t = 1000 and about −0.05 at t =
     * 1999. From t = 2000 it stays at 0 and mTimer stops, so the rise plays once per instance.
     */
    private void accumRatioInc() {
        if (mTimer < TIMER_COUNT) {
            mWaveIncRatio = -(float) Math.exp(ANIM_FACTOR * mTimer / TIMER_COUNT);
            mIsShowBoat = false;
            mTimer++;
        } else {
            mWaveIncRatio = 0.0f;
            mIsShowBoat = true;
        }
    }

    @Override
    public int compareTo(Float another) {
        return Float.compare(mWaveIncRatio, another);
    }

    /* processing matrixs */
    private void glObtainMatrix(GL10 gl, Comparable<Float> ratio) {

        // The ratio never goes above 0, so this branch runs every frame. Obtain and release test
        // the same ratio, which accumRatioInc only updates after both, so push and pop stay
        // paired.
        if (ratio.compareTo(0.0f) <= 0) {
            gl.glPushMatrix();

            gl.glTranslatef(0.0f, getTranslatef(), 0.0f);
        }
    }

    private void glReleaseMatrix(GL10 gl, Comparable<Float> ratio) {
        if (ratio.compareTo(0.0f) <= 0) {
            gl.glPopMatrix();
        }
    }

    private static final float MIN_GL_HEIGHT_RATIO = 0.046f;

    /* get y axis translation of the wave */
    @Override
    public float getTranslatef() {
        // A ratio of −1 lowers the wave by 4.6% of the view height, for example −0.092 for a
        // height of 2, and the offset shrinks to 0 as the ratio reaches 0.
        return MIN_GL_HEIGHT_RATIO * mWaveIncRatio * mPathEngine.getDimension()[1];
    }

    @Override
    public float[][] getEdges() {
        return mEdges;
    }

    @Override
    public int getEdgesNum() {
        return mPathEngine.getEdgesNum();
    }

    @Override
    public void onDraw(GL10 gl, float darkCoefficient) {
        float[][] edges = mPathEngine.getRealEdgePoints();
        if (edges != null) {

            // On MTK the half-size array is uploaded and its length sets the vertex count;
            // elsewhere edges[2] is uploaded and getEdgePointsNum vertices are drawn.
            if (GLThunderShowerRender.isBasedOnMTK()) {
                float[] half = mPathEngine.getRealEdgePointsHalf();
                mVertexBuffer.put(half);
            } else {
                mVertexBuffer.put(edges[2]);
            }

            // put moved the position past the data, and GL reads from the current position.
            mVertexBuffer.position(0);

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glVertexPointer(4, GL10.GL_FLOAT, 0, mVertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
            gl.glColor4f(darkCoefficient, darkCoefficient, darkCoefficient, darkCoefficient);

            glObtainMatrix(gl, this);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIDs[0]);
            if (GLThunderShowerRender.isBasedOnMTK()) {
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mPathEngine.getRealEdgePointsHalf().length / 4);
            } else {
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mPathEngine.getEdgePointsNum());
            }
            /* second wave layer, shifted slightly down */
            gl.glPushMatrix();
            gl.glTranslatef(0, -0.01f * mPathEngine.getDimension()[1], 0);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIDs[1]);

            if (GLThunderShowerRender.isBasedOnMTK()) {
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mPathEngine.getRealEdgePointsHalf().length / 4);
            } else {
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mPathEngine.getEdgePointsNum());
            }

            gl.glPopMatrix();
            glReleaseMatrix(gl, this);
            // Runs before the visibility test, so a boat whose pause has just ended is drawn in
            // the same frame.
            startBoat();
            // The boat is drawn after the rise translation is popped, so the wave's offset does
            // not move it, and only once the rise is over and the boat is moving.
            if (mIsShowBoat && mPaperBoatOperation != null && !mPaperBoatOperation.hasArrived()) {
                mPaperBoatOperation.loadGestureInfo(edges);
                mPaperBoatOperation.onDraw(gl, darkCoefficient);
            }

            mEdges = edges;

            /* compute mWaveIncRatio explicitly */
            accumRatioInc();
        }
    }

    /**
     * Define paper-boat operations
     *
     */
    public interface IPaperBoatOperation {

        /**
         * GLWave calls setDim and setSize, then init, then load with a GL context, and then
         * loadGestureInfo before each onDraw.
         */
        void load(GL10 gl, GLThunderShowerRender r);

        void init(BSplinePathEngine.BSplinePathEingineInfo info);

        void loadGestureInfo(float[][] glWaveEdges);

        void onDraw(GL10 gl, float darkCoefficient);

        void setSize(float size);

        void setDim(float width, float height);

        boolean hasArrived();

        void start();

    }

    public interface IBSplinePathEngineOperation {
        public void operationRequest(BSplinePathEngine.TaskType command);
    }

}
