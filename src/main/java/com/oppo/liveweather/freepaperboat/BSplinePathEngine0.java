/*
 * Fills the base engine's buffers with a 12-segment cubic B-spline through 15 control points
 * spread evenly from -0.7 to 0.7 of the visible width, whose heights follow a cosine of the
 * animation phase. load sets the cosine parameters, builds one control matrix per segment and
 * precomputes blend-weight matrices, evaluating points, tangents and strip vertices into buffer 0
 * and copying them into buffer 1. After that, every update and reset changes only y values: it
 * recomputes each control height for u = t / LOOP_SPAN and applies the stored weights to those
 * heights, leaving x and the bottom vertices as load set them.
 */
package com.oppo.liveweather.freepaperboat;

import android.opengl.Matrix;

class BSplinePathEngine0 extends BSplinePathEngine{

    /**
     * Fifteen points give CONTROL_POINTS_NUM - 3 = 12 cubic segments.
     */
    private static final int CONTROL_POINTS_NUM = 15;
    /**
     * 12 × 24 = 288 matches EDGE_VERTICES_NUM, and loops step in fours so each group of samples
     * fits one 4x4 matrix.
     */
    private static final int EDGE_VERTICES_PER_SEG = 24;
    /**
     * One 16-float column-major matrix per segment, columns being control points i+3, i+2, i+1 and
     * i, matching the weight order SYS_MAT produces.
     */
    private float[][] ctrls;
    private Param[] params;

    /**
     * Scratch results for one group: four point heights in index 0, four tangent y values in index
     * 1.
     */
    private float[][] mResBuf = {new float[4], new float[4]};

    public BSplinePathEngine0(float vFov, float aspectRatio, float depth) {
        super(vFov, aspectRatio, depth);
    }

    public static int getControlPoints(){
        return CONTROL_POINTS_NUM;
    }

    @Override
    protected void load() {
        allocateControls();
    }

    @Override
    protected void resetEngine() {
        // Both buffers are rewritten with u = 0 heights and no scaling, so front and back agree
        // after a reset.
        updateControlPoints(0, 0, false);
        updateControlPoints(0, 1, false);
    }

    protected void updateEngine(int t,int bufID, boolean isRand){
        updateControlPoints(t, bufID, isRand);
    }

    @Override
    protected void bSplinePathEingineInfoInit() {
        mBSplinePathEingineInfo.discreteT = LOOP_SPAN;
        mBSplinePathEingineInfo.discreteU = EDGE_VERTICES_NUM;
        // Called from the base constructor before this class's field initializers run, so it
        // touches only static constants and the base-class info object.
        mBSplinePathEingineInfo.segmentNum = CONTROL_POINTS_NUM - 3;
    }

    /**
     * Sample k of a segment uses u = k / 24, so u runs from 0 to 23/24; the next segment's u = 0
     * gives the same curve point that u = 1 would give here.
     */
    private void loadPMu(){
        int seg = 0;
        // Bottom of the visible area; every strip partner vertex takes this y.
        float worldBottom = -0.5f * mHeight;
        for (int i = 0; i < CONTROL_POINTS_NUM - 3; ++i) {
            for (int j = 0; j < EDGE_VERTICES_PER_SEG; j += 4) {
                // Column l / 4 of mMatBuf[0] becomes (u³, u², u, 1) and of mMatBuf[1] its
                // derivative (3u², 2u, 1, 0), so the products below give blend weights and their
                // rates of change.
                for (int k = j, l = 0; k < j + 4; ++k, l += 4) {
                    float u = 1.0f * k / EDGE_VERTICES_PER_SEG;
                    float uCube = u * u * u, uSquare = u * u;
                    mMatBuf[0][l + 0] = uCube;
                    mMatBuf[0][l + 1] = uSquare;
                    mMatBuf[0][l + 2] = u;
                    mMatBuf[0][l + 3] = 1.0f;
                    mMatBuf[1][l + 0] = 3 * uSquare;
                    mMatBuf[1][l + 1] = 2 * u;
                    mMatBuf[1][l + 2] = 1.0f;
                    mMatBuf[1][l + 3] = 0.0f;

                }
                // Stores SYS_MAT times the power columns as this group's weight matrix, then
                // applies the segment's control matrix; column k of the result is sample k's
                // point. At u = 0 of segment 0 the weights are 0, 1/6, 4/6, 1/6, so x = (-0.5 -
                // 2.4 - 0.7) / 6 = -0.6 of the width.
                Matrix.multiplyMM(mMatrix_Mu[0], (seg + j) * 4, SYS_MAT.getArray(), 0, mMatBuf[0], 0);
                Matrix.multiplyMM(mEdgePoints[0], (seg + j) * 4, ctrls[i], 0, mMatrix_Mu[0], (seg + j) * 4);

                // Derivative weights sum to zero and every control point has w = 1, so tangents
                // come out with w = 0.
                Matrix.multiplyMM(mMatrix_Mu[1], (seg + j) * 4, SYS_MAT.getArray(), 0, mMatBuf[1], 0);
                Matrix.multiplyMM(mEdgeVectors[0], (seg + j) * 4, ctrls[i], 0, mMatrix_Mu[1], (seg + j) * 4);

                // STRIP_TRIANGLE: interleave each edge point with its point at the bottom
                for(int k = 0; k < 4; k++){
                    // Curve sample n goes to strip slot 2n, and a vertex with the same x at
                    // worldBottom goes to slot 2n + 1.
                    System.arraycopy(mEdgePoints[0], (seg + j + k) * 4, mOutEdgePoints[0], (seg + j + k) * 2 * 4, 4);
                    System.arraycopy(new float[]{mEdgePoints[0][(seg + j + k) * 4 + 0],
                            worldBottom,
                            0.0f,
                            1.0f}, 0, mOutEdgePoints[0], ((seg + j + k) * 2 + 1) * 4, 4);
                }
            }
            seg += EDGE_VERTICES_PER_SEG;
        }
        // Buffer 1 starts as a copy because updateControlPoints writes only y values; x, z, w and
        // the bottom vertices of both buffers come from this pass alone.
        System.arraycopy(mEdgePoints[0], 0, mEdgePoints[1], 0, mEdgePoints[0].length);
        System.arraycopy(mEdgeVectors[0], 0, mEdgeVectors[1], 0, mEdgeVectors[0].length);
        System.arraycopy(mOutEdgePoints[0], 0, mOutEdgePoints[1], 0, mOutEdgePoints[0].length);
    }

    private void paramsInit(){
        params = new Param[CONTROL_POINTS_NUM];
        for(int i = 0, sz = params.length; i < sz; ++i){
            params[i] = new Param();
        }
        // Amplitudes and baselines scale with mHeight; with phi 0, point 0 starts at 0.01H -
        // 0.455H = -0.445H.
        params[0].amplitude = 0.01f * mHeight;
        params[0].omega = 31.415926f;
        params[0].phi = 0.0f;
        params[0].y0 = -0.455f * mHeight;

        params[1].amplitude = 0.01f * mHeight;
        params[1].omega = 31.415926f;
        params[1].phi = -5.340708f;
        params[1].y0 = -0.455f * mHeight;

        params[2].amplitude = 0.01f * mHeight;
        params[2].omega = 31.415926f;
        params[2].phi = -10.681416f;
        params[2].y0 = -0.455f * mHeight;

        params[3].amplitude = 0.01f * mHeight;
        params[3].omega = 31.415926f;
        params[3].phi = -16.022121f;
        params[3].y0 = -0.455f * mHeight;

        params[4].amplitude = 0.015f * mHeight;
        params[4].omega = 31.415926f;
        params[4].phi = -17.592918f;
        params[4].y0 = -0.455f * mHeight;

        params[5].amplitude = 0.015f * mHeight;
        params[5].omega = 31.415926f;
        params[5].phi = -19.163715f;
        params[5].y0 = -0.455f * mHeight;

        params[6].amplitude = 0.015f * mHeight;
        params[6].omega = 31.415926f;
        params[6].phi = -20.73451f;
        params[6].y0 = -0.455f * mHeight;

        params[7].amplitude = 0.015f * mHeight;
        params[7].omega = 31.415926f;
        params[7].phi = -22.305307f;
        params[7].y0 = -0.455f * mHeight;

        params[8].amplitude = 0.015f * mHeight;
        params[8].omega = 31.415926f;
        params[8].phi = -23.876104f;
        params[8].y0 = -0.455f * mHeight;

        params[9].amplitude = 0.015f * mHeight;
        params[9].omega = 31.415926f;
        params[9].phi = -25.446901f;
        params[9].y0 = -0.455f * mHeight;

        params[10].amplitude = 0.015f * mHeight;
        params[10].omega = 31.415926f;
        params[10].phi = -27.017698f;
        params[10].y0 = -0.455f * mHeight;

        params[11].amplitude = 0.015f * mHeight;
        params[11].omega = 31.415926f;
        params[11].phi = -28.588495f;
        params[11].y0 = -0.455f * mHeight;

        params[12].amplitude = 0.015f * mHeight;
        params[12].omega = 31.415926f;
        params[12].phi = -30.15929f;
        // The last three points sit on a slightly lower baseline.
        params[12].y0 = -0.460f * mHeight;

        params[13].amplitude = 0.015f * mHeight;
        params[13].omega = 31.415926f;
        params[13].phi = -31.730087f;
        params[13].y0 = -0.460f * mHeight;

        params[14].amplitude = 0.015f * mHeight;
        params[14].omega = 31.415926f;
        params[14].phi = -33.300884f;
        params[14].y0 = -0.460f * mHeight;

        // Gives every param its starting y at u = 0 before allocateControls reads them.
        for(int i = 0, sz = params.length; i < sz; ++i){
            updateVerticalPos(0.0f, i, params[i], false);
        }
    }

    private void allocateControls(){
        paramsInit();

        mControlPoints = new float[]{
                -0.7f * mWidth,   params[0].y,  0.0f, 1.0f,
                -0.6f * mWidth,   params[1].y,  0.0f, 1.0f,
                -0.5f * mWidth,   params[2].y,  0.0f, 1.0f,
                -0.4f * mWidth,   params[3].y,  0.0f, 1.0f,
                -0.3f * mWidth,   params[4].y,  0.0f, 1.0f,
                -0.2f * mWidth,   params[5].y,  0.0f, 1.0f,
                -0.1f * mWidth,   params[6].y,  0.0f, 1.0f,
                0.0f,             params[7].y,  0.0f, 1.0f,
                0.1f * mWidth,    params[8].y,  0.0f, 1.0f,
                0.2f * mWidth,    params[9].y,  0.0f, 1.0f,
                0.3f * mWidth,    params[10].y, 0.0f, 1.0f,
                0.4f * mWidth,    params[11].y, 0.0f, 1.0f,
                0.5f * mWidth,    params[12].y, 0.0f, 1.0f,
                0.6f * mWidth,    params[13].y, 0.0f, 1.0f,
                0.7f * mWidth,    params[14].y, 0.0f, 1.0f
        };
        // Each segment matrix lists its points newest first; x values stay fixed after load, while
        // later updates take heights from params instead.
        ctrls = new float[][]{
                {
                        -0.4f * mWidth,   params[3].y,  0.0f, 1.0f,
                        -0.5f * mWidth,   params[2].y,  0.0f, 1.0f,
                        -0.6f * mWidth,   params[1].y,  0.0f, 1.0f,
                        -0.7f * mWidth,   params[0].y,  0.0f, 1.0f

                },
                {
                        -0.3f * mWidth,   params[4].y,  0.0f, 1.0f,
                        -0.4f * mWidth,   params[3].y,  0.0f, 1.0f,
                        -0.5f * mWidth,   params[2].y,  0.0f, 1.0f,
                        -0.6f * mWidth,   params[1].y,  0.0f, 1.0f
                },
                {
                        -0.2f * mWidth,   params[5].y,  0.0f, 1.0f,
                        -0.3f * mWidth,   params[4].y,  0.0f, 1.0f,
                        -0.4f * mWidth,   params[3].y,  0.0f, 1.0f,
                        -0.5f * mWidth,   params[2].y,  0.0f, 1.0f
                },
                {
                        -0.1f * mWidth,   params[6].y,  0.0f, 1.0f,
                        -0.2f * mWidth,   params[5].y,  0.0f, 1.0f,
                        -0.3f * mWidth,   params[4].y,  0.0f, 1.0f,
                        -0.4f * mWidth,   params[3].y,  0.0f, 1.0f
                },
                {
                        0.0f,             params[7].y,  0.0f, 1.0f,
                        -0.1f * mWidth,   params[6].y,  0.0f, 1.0f,
                        -0.2f * mWidth,   params[5].y,  0.0f, 1.0f,
                        -0.3f * mWidth,   params[4].y,  0.0f, 1.0f
                },
                {
                        0.1f * mWidth,    params[8].y,  0.0f, 1.0f,
                        0.0f,             params[7].y,  0.0f, 1.0f,
                        -0.1f * mWidth,   params[6].y,  0.0f, 1.0f,
                        -0.2f * mWidth,   params[5].y,  0.0f, 1.0f
                },
                {
                        0.2f * mWidth,    params[9].y,  0.0f, 1.0f,
                        0.1f * mWidth,    params[8].y,  0.0f, 1.0f,
                        0.0f,             params[7].y,  0.0f, 1.0f,
                        -0.1f * mWidth,   params[6].y,  0.0f, 1.0f
                },
                {
                        0.3f * mWidth,    params[10].y, 0.0f, 1.0f,
                        0.2f * mWidth,    params[9].y,  0.0f, 1.0f,
                        0.1f * mWidth,    params[8].y,  0.0f, 1.0f,
                        0.0f,             params[7].y,  0.0f, 1.0f
                },
                {
                        0.4f * mWidth,    params[11].y, 0.0f, 1.0f,
                        0.3f * mWidth,    params[10].y, 0.0f, 1.0f,
                        0.2f * mWidth,    params[9].y,  0.0f, 1.0f,
                        0.1f * mWidth,    params[8].y,  0.0f, 1.0f
                },
                {
                        0.5f * mWidth,    params[12].y, 0.0f, 1.0f,
                        0.4f * mWidth,    params[11].y, 0.0f, 1.0f,
                        0.3f * mWidth,    params[10].y, 0.0f, 1.0f,
                        0.2f * mWidth,    params[9].y,  0.0f, 1.0f
                },
                {
                        0.6f * mWidth,    params[13].y, 0.0f, 1.0f,
                        0.5f * mWidth,    params[12].y, 0.0f, 1.0f,
                        0.4f * mWidth,    params[11].y, 0.0f, 1.0f,
                        0.3f * mWidth,    params[10].y, 0.0f, 1.0f
                },
                {
                        0.7f * mWidth,    params[14].y, 0.0f, 1.0f,
                        0.6f * mWidth,    params[13].y, 0.0f, 1.0f,
                        0.5f * mWidth,    params[12].y, 0.0f, 1.0f,
                        0.4f * mWidth,    params[11].y, 0.0f, 1.0f
                }
        };
        // Runs last because it multiplies by ctrls, which must already be built.
        loadPMu();
    }

    /**
     * With x fixed, only heights need recomputing: transposing moves sample k's weights into row
     * k, so multiplying by the four heights, ordered like the ctrls columns, yields four y values
     * at once.
     */
    private void updateControlPoints(int t, int bufID, boolean isRand){

        // t = 150 gives u = 0.5; t never reaches LOOP_SPAN, so u stays below 1.
        float u = 1.0f * t / LOOP_SPAN;

        for (int i = 0, sz = params.length; i < sz; i++) {
            updateVerticalPos(u, i, params[i], isRand);
        }
        // to modify mEdgePoints and Output according to controls seg by seg
        for (int i = 0; i < CONTROL_POINTS_NUM - 3; ++i) {
            float[] srcBuf = {params[i + 3].y, params[i + 2].y, params[i + 1].y, params[i].y};

            for (int j = 0, sz1 = EDGE_VERTICES_PER_SEG; j < sz1; j += 4) {
                Matrix.transposeM(mMatBuf[0], 0, mMatrix_Mu[0], (i * EDGE_VERTICES_PER_SEG + j) * 4);
                Matrix.multiplyMV(mResBuf[0], 0, mMatBuf[0], 0, srcBuf, 0);

                Matrix.transposeM(mMatBuf[1], 0, mMatrix_Mu[1], (i * EDGE_VERTICES_PER_SEG + j) * 4);
                Matrix.multiplyMV(mResBuf[1], 0, mMatBuf[1], 0, srcBuf, 0);
                for(int k = 0; k < 4; ++k) {
                    // Offset +1 is the y component; in the strip array, sample × 8 + 1 is the
                    // curve vertex's y, so the bottom partner keeps its value.
                    mEdgePoints[bufID][(i * EDGE_VERTICES_PER_SEG + (j + k)) * 4 + 1] = mResBuf[0][k];
                    mEdgeVectors[bufID][(i * EDGE_VERTICES_PER_SEG + (j + k)) * 4 + 1] = mResBuf[1][k];
                    mOutEdgePoints[bufID][(i * EDGE_VERTICES_PER_SEG + (j + k)) * 8 + 1] = mResBuf[0][k];
                }
            }
        }
    }

    /**
     * Gives a factor that is 0 at u = 0 and largest at u = 0.5, either sin(uπ) peaking at 1 or u(1
     * - u) peaking at 0.25, chosen by index; indices outside 0 to 14 take the sine.
     */
    private float sprayAlgorithm(float u, int i){
        float res;
        if(0 == i){
            res = (float)Math.sin(u * Math.PI);
        }else if(1 == i){
            res = u * (1.0f - u);
        }else if(2 == i){
            res = (float)Math.sin(u * Math.PI);
        }else if(3 == i){
            res = (float)Math.sin(u * Math.PI);
        }else if(4 == i){
            res = (float)Math.sin(u * Math.PI);
        }else if(5 == i){
            res = u * (1.0f - u);
        }else if(6 == i){
            res = (float)Math.sin(u * Math.PI);
        }else if(7 == i){
            res = u * (1.0f - u);
        }else if(8 == i){
            res = (float)Math.sin(u * Math.PI);
        }else if(9 == i){
            res = u * (1.0f - u);
        }else if(10 == i){
            res = u * (1.0f - u);
        }else if(11 == i){
            res = u * (1.0f - u);
        }else if(12 == i){
            res = u * (1.0f - u);
        }else if(13 == i){
            res = u * (1.0f - u);
        }else if(14 == i){
            res = (float)Math.sin(u * Math.PI);
        }else{
            res = (float)Math.sin(u * Math.PI);
        }
        return res;
    }

    private void updateVerticalPos(float u, int i, Param param, boolean isRand){
        // Scaling is applied to the param in place and carries into later steps; a sine index at u
        // = 0.5 multiplies amplitude by 1.3, omega and phi by 1.5, and y0 by 1.05.
        if(isRand){
            float ratio = sprayAlgorithm(u, i);
            param.amplitude *= 1.0f + 0.3f * ratio;
            param.omega *= 1.0f + 0.5f * ratio;
            param.phi *= 1.0f + 0.5f * ratio;
            param.y0 *= 1.0f + 0.05f * ratio;
        }
        // Height is amplitude · cos(omega · u + phi) + y0, recomputed on every call whether or not
        // scaling ran.
        param.y = (float)(param.amplitude * Math.cos(param.omega * u + param.phi) + param.y0);
    }

    /**
     * One control point's cosine inputs plus its latest height y.
     */
    private class Param{
        float amplitude;
        float omega;
        float phi;
        float y;
        float y0;
    }
}
