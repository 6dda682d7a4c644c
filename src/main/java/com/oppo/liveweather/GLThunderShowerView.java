/*
 * Shows the thunder-shower weather animation on a transparent GL surface drawn above the window,
 * using a GLThunderShowerRender built at construction. Lifecycle callbacks keep the renderer's
 * wave-pause flag in step: onPause sets it, while onResume and surfaceCreated clear it.
 * surfaceDestroyed recycles the renderer only while that flag is clear.
 */
package com.oppo.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class GLThunderShowerView extends LiveWeatherGLView {

    private static final boolean DEBUG = false;
    private static final String TAG = "GLRainFallView";

    public GLThunderShowerView(Context context) {
        super(context);
        init(context);
    }

    public GLThunderShowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the thunder colour-change flag held statically on LiveWeatherGLRender whenever
        // this view pauses.
        LiveWeatherGLRender.setIsThunderColorChange(false);
        // Setting the pause flag here makes a later surfaceDestroyed skip recycle, so the paused
        // renderer is kept for resume.
        if (mRenderer != null && mRenderer instanceof GLThunderShowerRender) {
            ((GLThunderShowerRender) mRenderer).resetRenderOffset();
            ((GLThunderShowerRender) mRenderer).setPausedForWave(true);
            ((GLThunderShowerRender) mRenderer).onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRenderer != null && mRenderer instanceof GLThunderShowerRender) {
            ((GLThunderShowerRender) mRenderer).setPausedForWave(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (mRenderer != null && mRenderer instanceof GLThunderShowerRender) {
            ((GLThunderShowerRender) mRenderer).setPausedForWave(false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (mRenderer != null && mRenderer instanceof GLThunderShowerRender) {
            GLThunderShowerRender render = (GLThunderShowerRender) mRenderer;
            if (!render.isPausedForWave()) {
                render.recycle();
            }
        }
    }

    private void init(Context context) {
        mCanResponseMic = false;
        // Eight bits per RGBA channel, a 16-bit depth buffer and no stencil; the alpha channel
        // allows the transparent surface format set below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        GLThunderShowerRender render = new GLThunderShowerRender(context, this);
        setRenderer(render);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setZOrderOnTop(true);
    }

    public void playWeatherSound() {
        // Plays the renderer's sound effect, and does nothing while mRenderer is null.
        if (mRenderer != null) {
            ((GLThunderShowerRender) mRenderer).playSoundEffect();
        }
    }

}
