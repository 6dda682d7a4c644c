package com.oppo.liveweather;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;

import com.oppo.liveweather.newthundershower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Example: does the part of the weather app that loads this plug-in, which can't be had; Robolectric
 * is its host. Inflates the plug-in's layout, stands in for the GL thread, which has no EGL here, and
 * prints what sampled frames drew. Run with: mvn -q test -Dtest=ThunderShowerHost
 * [-Dwidth=1080 -Dheight=1920 -Dframes=2600 -Dsample=100].
 */
@RunWith(RobolectricTestRunner.class)
public class ThunderShowerHost {
    private static final int WIDTH = Integer.getInteger("width", 1080);
    private static final int HEIGHT = Integer.getInteger("height", 1920);
    /* long enough for a lightning cycle, the wave's rise (2000 frames) and one crossing of the boat */
    private static final int FRAMES = Integer.getInteger("frames", 2600);
    private static final int SAMPLE = Integer.getInteger("sample", 100);
    private static final int FRAME_MS = 16;

    private final RecordingGL mGL = new RecordingGL();
    private GLThunderShowerRender mRender;

    @Test
    public void host() {
        GLThunderShowerView view = (GLThunderShowerView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.thundershowerlayout, null);
        mRender = (GLThunderShowerRender) view.mRenderer;
        SurfaceHolder holder = view.getHolder();
        System.out.println("screen " + WIDTH + "x" + HEIGHT + ", " + FRAMES + " frames");

        surface();
        draw(FRAMES, true);

        view.playWeatherSound();
        SoundPool pool = getField(mRender, "mSoundPool");
        System.out.println("playWeatherSound: thundertone played " + shadowOf(pool).wasResourcePlayed(R.raw.thundertone));

        System.out.println("-- pause: onPause, surfaceDestroyed, onResume, surfaceCreated");
        draw(3, false);
        view.onPause();
        view.surfaceDestroyed(holder);
        view.onResume();
        view.surfaceCreated(holder);
        surface();
        draw(3, false);

        System.out.println("-- release: surfaceDestroyed without a pause, surfaceCreated");
        view.surfaceDestroyed(holder);
        view.surfaceCreated(holder);
        surface();
        draw(3, false);
    }

    /* what the GL thread does for a new surface */
    private void surface() {
        mRender.onSurfaceCreated(mGL.gl, null);
        mRender.onSurfaceChanged(mGL.gl, WIDTH, HEIGHT);
    }

    /* draws frames about 16 ms apart; prints the sampled ones, and those where the thunder colour changes */
    private void draw(int frames, boolean sampled) {
        boolean wasOn = LiveWeatherGLRender.getIsThunderColorChange();
        for (int i = 0; i < frames; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
            mGL.draws.clear();
            mRender.onDrawFrame(mGL.gl);
            boolean isOn = LiveWeatherGLRender.getIsThunderColorChange();
            GLThunderShowerRender.IWaveOperation wave = getField(mRender, "mWave");
            if (!sampled) {
                System.out.println("frame " + i + ": wave offset " + wave.getTranslatef());
            } else if (i % SAMPLE == 0 || isOn != wasOn) {
                System.out.println("frame " + i + ": thunder colour " + (isOn ? "on" : "off"));
                for (RecordingGL.Draw d : mGL.draws) {
                    System.out.println("  " + d);
                }
            }
            wasOn = isOn;
        }
    }
}
