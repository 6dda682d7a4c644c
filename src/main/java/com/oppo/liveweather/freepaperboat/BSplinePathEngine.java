/*
 * Builds and animates a cubic B-spline edge on a single background worker, keeping two copies of
 * every output array so the renderer can read one while the worker writes the other. The
 * constructor derives the visible width and height at the given depth, and subclass code fills the
 * arrays in load and rewrites them in updateEngine and resetEngine. Callers must request LOAD
 * first, because UPDATE and RESET do nothing until load has finished under LOAD_PROTECT_LOCK.
 * getRealEdgePoints hands out the selected buffer and queues the next UPDATE, and each finished
 * update flips mBufferSelection under the object's own lock.
 */
package com.oppo.liveweather.freepaperboat;

import android.renderscript.Matrix4f;

import com.oppo.liveweather.GLThunderShowerRender;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public abstract class BSplinePathEngine implements Runnable, GLWave.IBSplinePathEngineOperation {

    /**
     * Steps in one animation cycle; update counts t up to 299 and then wraps back to 0.
     */
    protected static final int LOOP_SPAN = 300;
    /**
     * Curve samples per buffer, four floats (x, y, z, w) each, so the point, tangent and weight
     * arrays hold 1152 floats apiece.
     */
    protected static final int EDGE_VERTICES_NUM = 288;

    protected static final Random RAND_GEN = new Random();

    /**
     * Uniform cubic B-spline basis scaled by 1/6, in the column-major layout android.opengl.Matrix
     * reads. Times (u³, u², u, 1) it gives four blend weights, u³/6 for the newest control point
     * and (1-u)³/6 for the oldest, and these always sum to 1.
     */
    protected static final Matrix4f SYS_MAT = new Matrix4f(new float[]
            {
                    1.0f / 6.0f,  -3.0f / 6.0f,  3.0f / 6.0f,  -1.0f / 6.0f,
                    0.0f,          3.0f / 6.0f, -6.0f / 6.0f,   3.0f / 6.0f,
                    0.0f,          3.0f / 6.0f,  0.0f,         -3.0f / 6.0f,
                    0.0f,          1.0f / 6.0f,  4.0f / 6.0f,   1.0f / 6.0f
            });
    /**
     * Index 0 holds position blend-weight matrices and index 1 derivative ones; each 16-float
     * block covers four consecutive samples.
     */
    protected float[][] mMatrix_Mu = {new float[EDGE_VERTICES_NUM * 4], new float[EDGE_VERTICES_NUM * 4]};
    /**
     * Each two-entry array here is a double buffer indexed by mBufferSelection or its complement.
     */
    protected float[][] mEdgePoints = {new float[EDGE_VERTICES_NUM * 4], new float[EDGE_VERTICES_NUM * 4]};
    protected float[][] mEdgeVectors = {new float[EDGE_VERTICES_NUM * 4], new float[EDGE_VERTICES_NUM * 4]};
    /**
     * Twice the sample count, since each curve sample is followed by a matching bottom vertex,
     * giving 576 strip vertices.
     */
    protected float[][] mOutEdgePoints = {new float[(EDGE_VERTICES_NUM << 1) * 4], new float[(EDGE_VERTICES_NUM << 1) * 4]};

    protected float[][] mMatBuf = {new float[4 * 4], new float[4 * 4]};
    protected float mWidth;
    protected float mHeight;
    protected float mDepth;
    protected float[] mControlPoints;

    protected BSplinePathEingineInfo mBSplinePathEingineInfo = new BSplinePathEingineInfo();

    public enum Type {
        B_SPINE_0
    }

    public enum TaskType {
        LOAD, UPDATE, RESET, DEFAULT
    }

    /**
     * Buffer readers should use; update writes the other one, (selection + 1) & 1, and only then
     * flips.
     */
    private volatile int mBufferSelection;
    private int t;
    private volatile boolean mIsLoadCompleted;
    /**
     * run reads this when the worker picks up a task, so it sees whatever type operationRequest
     * stored last.
     */
    private TaskType mTaskType = TaskType.LOAD;
    private ExecutorService mSingleThreadPool;
    private final Object LOAD_PROTECT_LOCK = new Object();
    private float[] mOutEdgePointsHalf = new float[EDGE_VERTICES_NUM * 4];
    private volatile boolean mIsFirstCall = true;
    /**
     * Reused result holder: the point, tangent and strip-vertex arrays of the chosen buffer, in
     * that order.
     */
    private float[][] mRealEdgePoints = {mEdgePoints[0], mEdgeVectors[0], mOutEdgePoints[0]};

    protected BSplinePathEngine(float vFov, float aspectRatio, float depth){
        RAND_GEN.setSeed(System.currentTimeMillis());
        // Math.PI * vFov / 360 is half the vertical field of view in radians, so this is the
        // visible height at that depth; vFov 90 and depth 1 give height 2, and aspect 0.5 then
        // gives width 1.
        mHeight = (float) (2 * depth * Math.tan(Math.PI * vFov / 360.0f));
        mWidth = mHeight * aspectRatio;
        mDepth = depth;
        // Runs before subclass field initializers, so an override may use only static data and
        // base-class fields.
        bSplinePathEingineInfoInit();
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    public static BSplinePathEngine getDefaultInstance(float vFov, float aspectRatio, float depth){
        return getInstance(vFov, aspectRatio, depth, Type.B_SPINE_0);
    }

    public static BSplinePathEngine getInstance(float vFov, float aspectRatio, float depth, Type type){
        BSplinePathEngine bSpline = null;
        // Type has one constant, so this switch always builds a BSplinePathEngine0.
        switch (type){
            case B_SPINE_0:
                bSpline = new BSplinePathEngine0(vFov, aspectRatio, depth);
                break;
                default:
        }
        return bSpline;
    }

    protected abstract void bSplinePathEingineInfoInit();

    public float[] getDimension(){
        return new float[]{mWidth, mHeight};
    }

    public BSplinePathEingineInfo getBSplinePathEingineInfo(){
        return mBSplinePathEingineInfo;
    }

    /**
     * After this the pool is null; operationRequest catches the resulting failure, and only a LOAD
     * request still runs, inline.
     */
    public void recycle(){
        if (mSingleThreadPool != null){
            mSingleThreadPool.shutdown();
            mSingleThreadPool = null;
        }
    }
    public int getEdgesNum(){
        return EDGE_VERTICES_NUM;
    }

    @Override
    public void operationRequest(TaskType type) {
        mTaskType = type;
        try{
            mSingleThreadPool.execute(this);
        }
        catch(Exception e){
            // A rejection drops the request. Any other failure, such as the null pool left by
            // recycle, makes a LOAD run synchronously on the caller's thread, while other task
            // types are dropped.
            if(!(e instanceof RejectedExecutionException)) {
                if (TaskType.LOAD == mTaskType) {
                    synchronized (LOAD_PROTECT_LOCK) {
                        if (!mIsLoadCompleted) {
                            load();
                        }
                        mIsLoadCompleted = true;
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        switch (mTaskType){
            case LOAD:
                synchronized (LOAD_PROTECT_LOCK){
                    if(!mIsLoadCompleted){
                        load();
                        mIsLoadCompleted = true;
                    }
                }
                break;
            case UPDATE:
                synchronized (LOAD_PROTECT_LOCK){
                    if (mIsLoadCompleted) {
                        update();
                        // The flip comes only after update has finished writing the back buffer,
                        // under the monitor getRealEdgePoints also takes, so readers switch only
                        // to a completed buffer.
                        synchronized (this){
                            mBufferSelection = (mBufferSelection + 1) & 0x1;
                        }
                    }
                }
                break;
            case RESET:
                synchronized (LOAD_PROTECT_LOCK){
                    if(mIsLoadCompleted) {
                        reset();
                    }
                }
                break;
            default:
                //nothing to do
        }
    }

    /**
     * 576: two strip vertices per curve sample.
     */
    public int getEdgePointsNum() {
        return mOutEdgePoints[0].length / 4;
    }

    /**
     * Returns null, queuing nothing, until load has completed. The first successful call returns
     * buffer 0 without consulting mBufferSelection; later calls return the selected buffer, which
     * may still be the previous one if the UPDATE queued just before has not run. The arrays are
     * live and become the write target after the next flip.
     */
    public float[][] getRealEdgePoints(){
        float[][] res = null;
        if(mIsFirstCall){
            synchronized (LOAD_PROTECT_LOCK){
                if(!mIsLoadCompleted) {
                    return res;
                }
            }
            //when first call, must be load completed
            mRealEdgePoints[0] = mEdgePoints[0];
            mRealEdgePoints[1] = mEdgeVectors[0];
            mRealEdgePoints[2] = mOutEdgePoints[0];
            res = mRealEdgePoints;
            // Where the renderer's platform check holds, the first EDGE_VERTICES_NUM * 4 floats,
            // the first half of the strip, are also copied out.
            if(GLThunderShowerRender.isBasedOnMTK()){
                System.arraycopy(mOutEdgePoints[0], 0, mOutEdgePointsHalf, 0, mOutEdgePointsHalf.length);
            }
        }
        // Each read queues one more step, so the animation advances at the caller's read rate.
        operationRequest(TaskType.UPDATE);
        if(!mIsFirstCall){
            synchronized (this){
                mRealEdgePoints[0] = mEdgePoints[mBufferSelection];
                mRealEdgePoints[1] = mEdgeVectors[mBufferSelection];
                mRealEdgePoints[2] = mOutEdgePoints[mBufferSelection];
                res = mRealEdgePoints;
                if(GLThunderShowerRender.isBasedOnMTK()){
                    System.arraycopy(mOutEdgePoints[mBufferSelection], 0, mOutEdgePointsHalf, 0, mOutEdgePointsHalf.length);
                }
            }
        }else{
            mIsFirstCall = false;
        }
        return res;
    }

    public float[] getRealEdgePointsHalf(){
        return mOutEdgePointsHalf;
    }

    private void update(){
        // Only the wrap to 0 passes isRand as true; the target is the buffer not currently
        // selected.
        t = (t + 1) % LOOP_SPAN;
        updateEngine(t, (mBufferSelection + 1) & 0x1, t == 0);
    }

    private void reset(){
        RAND_GEN.setSeed(System.currentTimeMillis());
        t = 0;
        resetEngine();
    }

    protected abstract void resetEngine();

    protected abstract void updateEngine(int t, int bufID, boolean isRand);
    /**
     * load control points, Pumatrix, PU' matrix
     */
    protected abstract void load();

    public static class BSplinePathEingineInfo{
        public int discreteT;
        public int discreteU;
        public int segmentNum;
    }

}
