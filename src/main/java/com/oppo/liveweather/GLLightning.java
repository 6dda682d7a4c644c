package com.oppo.liveweather;

import com.dutils.buffer.IBufferFactory;
import com.dutils.math.Vector3f;

import javax.microedition.khronos.opengles.GL10;

public class GLLightning extends GLMesh {
    private static final String TAG = "GLLightning";

    private static final boolean DEBUG = false;

    /** Indicate it is flash if true. */
    protected boolean mIsflash = true;

    /** Animation total timecost. */
    protected float mTimePeriod;

    /** Animation timecost of time. */
    protected float mTime;

    /** Saved the time level of animation. */
    Vector3f mTimeLevel = new Vector3f();

    /** Indicate animation level. */
    private static final int LEVEL_NUM = 3;

    /** Total time of one animation.*/
    private static final int TIME_PERIOD = 10000;

    /** Image height. */
    protected float mImageHeight;


    /**
     * Constructor function. Just create buffer.
     */
    public GLLightning() {
        mVertexPositionBuf = IBufferFactory.newFloatBuffer(12);
        mVertexTexCoordBuf = IBufferFactory.newFloatBuffer(8);
        mTimePeriod = TIME_PERIOD;
        mTime = 0.0f;
        mSrcAlpha = 1.0f;
    }

    /**
     * Function used for Draw, just call overload function with 4 Parameters.
     */
    @Override
    public void onDraw(GL10 gl) {
        onDraw(gl, 1.0f, 0, 0);
    }

    /**
     * Function used for Draw.
     * @param gl GL10 graphics library object passed to every onDraw() method.
     * @param parentAlpha Indicate the alpha vaule of parent. Alpha value of itself will be multiplied by it.
     * @param screenwidth Value of screen width.
     * @param screenheight Value of screen height.
     */
    @Override
    public void onDraw(GL10 gl, float parentAlpha, int screenwidth, int screenheight) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        matTrans.setIdentity();
        matTrans.setTranslation(mPosition.x, mPosition.y, mPosition.z);
        matModel.set(matTrans);

        matRots.setIdentity();
        matRots.rotZ(mRotation.z);
        matModel.mul(matRots);
        gl.glMultMatrixf(matModel.asFloatBuffer());

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexPositionBuf);

        mDestAlpha = mSrcAlpha * parentAlpha;

        gl.glColor4f(mDestAlpha, mDestAlpha, mDestAlpha, mDestAlpha);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mVertexTexCoordBuf);

        // 如果是闪烁的则不需要裁剪，否则就需要裁剪
        if (!mIsflash){
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            if (mTimePeriod != 0.0f) {
                // Reveal from the top; fully shown once mTime reaches 20% of the period
                float factor = mTime / (mTimePeriod * 0.2f);
                if (factor > 1.0f){
                    factor = 1.0f;
                }
                int x = 0;
                int y = (int) (screenheight * (1 - factor));
                int width = screenwidth;
                int height = (int) (screenheight * factor);
                gl.glScissor(x, y, width, height);
            }
        }



        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        if (! mIsflash){
            gl.glDisable(GL10.GL_SCISSOR_TEST);
        }
        gl.glPopMatrix();
    }

    /* Setter function for attributed mTimePeriod. */
    public void setTimePeriod(float value) {
        mTimePeriod = value;
    }

    /* Getter function for attributed mTimePeriod. */
    public float getTimePeriod() {
        return mTimePeriod;
    }

    /* Setter function for attributed mImageHeight. */
    public void setImageHeight(float value){
        mImageHeight = value;
    }

    /* Getter function for attributed mImageHeight. */
    public float getImageHeight(){
        return mImageHeight;
    }

    /* Setter function for attributed mTime. */
    public void setTime(float value){
        mTime = value;
    }

    /* Getter function for attributed mTime. */
    public float getTime(){
        return mTime;
    }

    /* Setter function for attributed mTimeLevel. */
    public void setTimeLevel(Vector3f value){
        mTimeLevel = value;
    }

    /* Getter function for attributed mTimeLevel. */
    public Vector3f getTimeLevel(){
        return mTimeLevel;
    }

    /* Setter function for attributed mIsflash. */
    public void setIsFlash(boolean value){
        mIsflash = value;
    }

    /* Getter function for attributed mIsflash. */
    public boolean getIsFlash(){
        return mIsflash;
    }
}
