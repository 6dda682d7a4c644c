package com.oppo.liveweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.SystemClock;

import com.dutils.math.Vector3f;
import com.oppo.liveweather.freepaperboat.GLWave;
import com.oppo.liveweather.newthundershower.R;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the thunder shower: a lightning cycle over a rising wave that carries a paper boat.
 */
public class GLThunderShowerRender extends LiveWeatherGLRender {
    private static final String TAG = "GLThunderShowerRender";

    private static final boolean DEBUG = false;

    private static final int[] BOLT_IDS = new int[]{
        R.drawable.flash_a,
        R.drawable.flash_b,
        R.drawable.flash_c,
        R.drawable.flash_d,
        R.drawable.flash_e,
        R.drawable.flash_f
    };

    /* vertical field of view, in degrees, and the camera's distance from the plane z = 0 */
    private static final float FOVY = 45.0f;
    private static final float DISTANCE = 10.0f;
    private static final float NEAR = 1.0f;
    private static final float FAR = 100.0f;

    /* times of a cycle, in ms, at which the flash shows; each flash lasts FLASH_DURATION */
    private static final float FLASH_LEVEL_1 = 500.0f;
    private static final float FLASH_LEVEL_2 = 1200.0f;
    private static final float FLASH_LEVEL_3 = 1900.0f;
    private static final float FLASH_DURATION = 200.0f;

    /* wave colour while no lightning lights it */
    private static final float DARK_COEFFICIENT = 0.6f;

    private static final Random RAND_GEN = new Random();

    private final Context mContext;

    private final GLLightning mFlashBg;
    private final GLLightning[] mBolts = new GLLightning[BOLT_IDS.length];
    private GLLightning mBolt;

    /* uptime at which the lightning cycle started; negative to start a new cycle */
    private volatile long mRenderOffset = -1;

    private IWaveOperation mWave;
    private boolean mIsWaveLoaded;
    private volatile boolean mIsPausedForWave;

    private int mScreenWidth;
    private int mScreenHeight;

    private SoundPool mSoundPool;
    private int mSoundId;

    /**
     * @param context the plug-in's context, whose resources hold the textures and the sound.
     * @param view the view that shows this renderer.
     */
    public GLThunderShowerRender(Context context, GLSurfaceView view) {
        mContext = context;
        mFlashBg = newLightning(true);
        for (int i = 0; i < mBolts.length; i++) {
            mBolts[i] = newLightning(false);
        }
        mSoundPool = new SoundPool.Builder().build();
        mSoundId = mSoundPool.load(context, R.raw.thundertone, 1);
    }

    private static GLLightning newLightning(boolean isFlash) {
        GLLightning lightning = new GLLightning();
        lightning.setIsFlash(isFlash);
        lightning.setTimeLevel(new Vector3f(FLASH_LEVEL_1, FLASH_LEVEL_2, FLASH_LEVEL_3));
        lightning.setVertexTexCoord(new float[]{
            0.0f, 1.0f,     0.0f, 0.0f,
            1.0f, 1.0f,     1.0f, 0.0f
        });
        return lightning;
    }

    /* true on a MediaTek device, which draws the half strip of the wave */
    public static boolean isBasedOnMTK() {
        return Build.HARDWARE.startsWith("mt");
    }

    /**
     * Makes a texture of a drawable of the plug-in.
     * @return the texture's name.
     */
    public int loadTexture(GL10 gl, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return textures[0];
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        /* textures die with the GL context: load them for every new surface */
        mFlashBg.setTextureId(loadTexture(gl, R.drawable.flash_bg));
        for (int i = 0; i < mBolts.length; i++) {
            mBolts[i].setTextureId(loadTexture(gl, BOLT_IDS[i]));
        }
        mIsWaveLoaded = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        float aspect = (float) width / height;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, FOVY, aspect, NEAR, FAR);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0.0f, 0.0f, -DISTANCE);

        /* the part of the plane z = 0 that the screen shows */
        float top = (float) (DISTANCE * Math.tan(Math.PI * FOVY / 360.0));
        float right = top * aspect;
        setQuad(mFlashBg, right, top, -top);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        for (int i = 0; i < mBolts.length; i++) {
            BitmapFactory.decodeResource(mContext.getResources(), BOLT_IDS[i], bounds);
            mBolts[i].setImageHeight(2.0f * right * bounds.outHeight / bounds.outWidth);
            setQuad(mBolts[i], right, top, top - mBolts[i].getImageHeight());
        }

        if (mWave == null) {
            mWave = GLWave.getInstance(FOVY, aspect, DISTANCE);
            mIsWaveLoaded = false;
        }
        if (!mIsWaveLoaded) {
            mWave.load(gl, this);
            mIsWaveLoaded = true;
        }
    }

    /* a quad as wide as the screen, from top down to bottom */
    private static void setQuad(GLLightning lightning, float right, float top, float bottom) {
        lightning.setVertexPosition(new float[]{
            -right, bottom, 0.0f,
            -right, top, 0.0f,
            right, bottom, 0.0f,
            right, top, 0.0f
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        long now = SystemClock.uptimeMillis();
        if (mRenderOffset < 0 || now - mRenderOffset >= mFlashBg.getTimePeriod()) {
            mRenderOffset = now;
            mBolt = mBolts[RAND_GEN.nextInt(mBolts.length)];
        }
        float time = now - mRenderOffset;

        /* the background flashes at each time level, the bolt shows from the first to the last */
        Vector3f level = mFlashBg.getTimeLevel();
        boolean isFlash = isFlashing(time, level.x) || isFlashing(time, level.y) || isFlashing(time, level.z);
        mFlashBg.setTime(time);
        mFlashBg.setSrcAlpha(isFlash ? 1.0f : 0.0f);
        mFlashBg.onDraw(gl, 1.0f, mScreenWidth, mScreenHeight);

        level = mBolt.getTimeLevel();
        mBolt.setTime(time);
        mBolt.setSrcAlpha(time >= level.x && time < level.z + FLASH_DURATION ? 1.0f : 0.0f);
        mBolt.onDraw(gl, 1.0f, mScreenWidth, mScreenHeight);

        setIsThunderColorChange(isFlash);

        if (mWave != null) {
            mWave.onDraw(gl, getIsThunderColorChange() ? 1.0f : DARK_COEFFICIENT);
        }
    }

    private static boolean isFlashing(float time, float level) {
        return time >= level && time < level + FLASH_DURATION;
    }

    /* the next frame starts a new lightning cycle */
    public void resetRenderOffset() {
        mRenderOffset = -1;
    }

    /* Setter function for attributed mIsPausedForWave: the wave is kept while it is set. */
    public void setPausedForWave(boolean value) {
        mIsPausedForWave = value;
    }

    /* Getter function for attributed mIsPausedForWave. */
    public boolean isPausedForWave() {
        return mIsPausedForWave;
    }

    public void onPause() {
        if (mSoundPool != null) {
            mSoundPool.autoPause();
        }
    }

    /* releases the wave, whose path engine's thread shuts down, and the sound */
    public void recycle() {
        if (mWave != null) {
            mWave.recycle();
            mWave = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    public void playSoundEffect() {
        if (mSoundPool != null) {
            mSoundPool.play(mSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    /**
     * Define wave operations
     *
     */
    public interface IWaveOperation {

        void load(GL10 gl, GLThunderShowerRender r);

        void recycle();

        float getTranslatef();

        float[][] getEdges();

        int getEdgesNum();

        void onDraw(GL10 gl, float darkCoefficient);

    }
}
