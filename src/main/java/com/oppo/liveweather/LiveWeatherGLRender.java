package com.oppo.liveweather;

import android.opengl.GLSurfaceView;

/**
 * The renderer of a live weather, holding the thunder colour flag: on while lightning lights the scene.
 */
public abstract class LiveWeatherGLRender implements GLSurfaceView.Renderer {

    private static volatile boolean sIsThunderColorChange;

    /* Setter function for the thunder colour flag. */
    public static void setIsThunderColorChange(boolean value) {
        sIsThunderColorChange = value;
    }

    /* Getter function for the thunder colour flag. */
    public static boolean getIsThunderColorChange() {
        return sIsThunderColorChange;
    }
}
