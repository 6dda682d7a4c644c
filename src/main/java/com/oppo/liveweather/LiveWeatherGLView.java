package com.oppo.liveweather;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GLSurfaceView that a live weather draws in, keeping the renderer that it was given.
 */
public class LiveWeatherGLView extends GLSurfaceView {

    /** The renderer given to setRenderer(). */
    protected Renderer mRenderer;

    /** Whether the view answers the microphone. */
    protected boolean mCanResponseMic;

    public LiveWeatherGLView(Context context) {
        super(context);
    }

    public LiveWeatherGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        mRenderer = renderer;
    }
}
