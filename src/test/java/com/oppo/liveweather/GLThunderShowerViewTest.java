/*
 * Drives the thunder shower renderer with no GL thread: show() inflates the layout and calls the
 * surface callbacks by hand, frame() moves Robolectric's clock 16 ms and draws once, and the
 * recorded draw calls are sorted by vertex size and count into lightning, wave and boat. The
 * lightning tests count from the first frame, which opens a new cycle at time 0. The wave and boat
 * tests first wait on frameUntilWave, since the wave shows only once its loading has finished.
 * Private fields are read by reflection.
 */
package com.oppo.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.SoundPool;
import android.view.LayoutInflater;

import com.oppo.liveweather.RecordingGL.Draw;
import com.oppo.liveweather.newthundershower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class GLThunderShowerViewTest {
    /**
     * The bolt's scissor box is checked against HEIGHT, so these must be the sizes handed to
     * onSurfaceChanged.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;
    private static final int FRAME_MS = 16;
    /* frames of a 10 s lightning cycle */
    private static final int CYCLE_FRAMES = 10000 / FRAME_MS;

    private GLThunderShowerView mView;
    private GLThunderShowerRender mRender;
    /**
     * One recorder serves the test's whole life, so texture names keep rising across surfaces and
     * a reloaded texture never gets an old name.
     */
    private final RecordingGL mGL = new RecordingGL();

    /* inflates the layout as the host does and stands in for the GL thread's surface callbacks */
    private void show() {
        mView = (GLThunderShowerView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.thundershowerlayout, null);
        // The view keeps the renderer it was given in mRenderer, which is the only way to reach it
        // here.
        mRender = (GLThunderShowerRender) mView.mRenderer;
        newSurface();
    }

    private void newSurface() {
        // onSurfaceCreated must run first: it reloads the textures and marks the wave unloaded,
        // and onSurfaceChanged then builds the quads and creates or reloads the wave.
        mRender.onSurfaceCreated(mGL.gl, null);
        mRender.onSurfaceChanged(mGL.gl, WIDTH, HEIGHT);
    }

    private List<Draw> frame() {
        // Each frame moves the uptime clock exactly 16 ms, so frame k of a cycle sees time 16k;
        // the first flash, 500 to 700 ms, covers frames 32 (512 ms) to 43 (688 ms).
        ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
        mGL.draws.clear();
        mRender.onDrawFrame(mGL.gl);
        // Returns a copy, since the next frame clears the recorder's list.
        return new ArrayList<>(mGL.draws);
    }

    /* draws frames until the path engine, loading on its own thread, lets the wave be drawn */
    private List<Draw> frameUntilWave() throws InterruptedException {
        // Each try advances the uptime clock 16 ms and also sleeps 10 ms of real time for the
        // loader; the test fails after 500 tries.
        for (int i = 0; i < 500; i++) {
            List<Draw> draws = frame();
            if (!wave(draws).isEmpty()) {
                return draws;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the wave was never drawn");
    }

    private GLThunderShowerRender.IWaveOperation waveOperation() {
        return getField(mRender, "mWave");
    }

    /* lightning quads have 3 floats a vertex, the wave and the boat 4; the boat is a quad */
    private static List<Draw> lightning(List<Draw> draws) {
        return select(draws, 3, true);
    }

    private static List<Draw> wave(List<Draw> draws) {
        return select(draws, 4, false);
    }

    private static List<Draw> boat(List<Draw> draws) {
        return select(draws, 4, true);
    }

    private static List<Draw> select(List<Draw> draws, int vertexSize, boolean isQuad) {
        List<Draw> res = new ArrayList<>();
        for (Draw d : draws) {
            // A draw matches on floats per vertex and on whether it has exactly 4 vertices, so a
            // 576-vertex, 4-float draw counts as wave and a 4-vertex, 4-float one as boat.
            if (d.vertexSize == vertexSize && (d.count == 4) == isQuad) {
                res.add(d);
            }
        }
        return res;
    }

    @Test
    public void layoutShowsTheViewWhoseRendererDrawsAFrame() {
        show();
        assertTrue(mView.mRenderer instanceof GLThunderShowerRender);
        // The flash background and a bolt are both drawn every frame, even at alpha 0, so one
        // frame gives exactly two.
        assertEquals(2, lightning(frame()).size());
    }

    @Test
    public void lightningFlashesAtEachLevelWhileOneBoltIsRevealedFromTheTop() {
        show();
        // Texture names come from the recorder, so these are the names the lightning draws must
        // have bound.
        int bgTexture = ((GLMesh) getField(mRender, "mFlashBg")).mTextureId;
        List<Integer> boltTextures = new ArrayList<>();
        for (GLMesh bolt : (GLMesh[]) getField(mRender, "mBolts")) {
            boltTextures.add(bolt.mTextureId);
        }
        int flashes = 0;
        boolean wasOn = false;
        int revealed = 0;
        Integer boltTexture = null;
        // 625 frames span 0 to 9984 ms, all inside the one cycle begun by the first frame, so the
        // bolt chosen then must stay.
        for (int i = 0; i < CYCLE_FRAMES; i++) {
            List<Draw> draws = lightning(frame());
            Draw bg = draws.get(0);
            Draw bolt = draws.get(1);
            assertEquals(bgTexture, bg.texture);
            assertNull(bg.scissor);
            // The background's alpha is 1 only inside a flash window, and the thunder colour flag
            // must match it frame by frame.
            boolean isOn = bg.color[3] == 1.0f;
            assertEquals(isOn, LiveWeatherGLRender.getIsThunderColorChange());
            // Counts off-to-on edges: three levels, each lasting 200 ms, give three.
            flashes += isOn && !wasOn ? 1 : 0;
            wasOn = isOn;

            if (boltTexture == null) {
                boltTexture = bolt.texture;
            }
            assertEquals(boltTexture.intValue(), bolt.texture);
            if (bolt.color[3] > 0.0f) {
                // GL counts the scissor y from the bottom, so y plus height equal to HEIGHT,
                // within 1 pixel, means the shown part hangs from the top edge; its height never
                // shrinks while the bolt shows.
                assertEquals(HEIGHT, bolt.scissor[1] + bolt.scissor[3], 1);
                assertTrue(bolt.scissor[3] >= revealed);
                revealed = bolt.scissor[3];
            }
        }
        assertEquals(3, flashes);
        // The cycle ends dark, because the last flash stops at 2100 ms.
        assertFalse(wasOn);
        assertTrue(boltTextures.contains(boltTexture));
        // By the end the bolt is uncovered down to the bottom of the screen.
        assertEquals(HEIGHT, revealed, 1);
    }

    @Test
    public void resetRenderOffsetStartsANewCycle() {
        show();
        // 187 frames reach 2992 ms, past the third flash, which ends at 2100 ms.
        for (int i = 0; i < 3000 / FRAME_MS; i++) {
            frame();
        }
        mRender.resetRenderOffset();
        boolean flashed = false;
        // 62 frames reach 992 ms of the new cycle and so cover the first flash at 500 ms; without
        // the reset, time would run from 3000 to 4000 ms, where no level lies.
        for (int i = 0; i < 1000 / FRAME_MS; i++) {
            frame();
            flashed |= LiveWeatherGLRender.getIsThunderColorChange();
        }
        assertTrue(flashed);
    }

    @Test
    public void waveDrawsTwoLayersEveryFrameLitByTheFlashAndRises() throws InterruptedException {
        show();
        frameUntilWave();
        float start = waveOperation().getTranslatef();
        // The reset makes the following 156 frames, 0 to 2496 ms, cover all three flash windows,
        // so both lit and dark frames occur.
        mRender.resetRenderOffset();
        boolean lit = false;
        boolean dark = false;
        for (int i = 0; i < 2500 / FRAME_MS; i++) {
            List<Draw> layers = wave(frame());
            assertEquals(2, layers.size());
            assertNotEquals(layers.get(0).texture, layers.get(1).texture);
            // The full strip has 576 vertices; the MediaTek test expects half of that.
            assertEquals(576, layers.get(0).count);
            boolean isOn = LiveWeatherGLRender.getIsThunderColorChange();
            // The first layer's colour alpha is 1 on exactly the lit frames.
            assertEquals(isOn, layers.get(0).color[3] == 1.0f);
            lit |= isOn;
            dark |= !isOn;
        }
        assertTrue(lit && dark);
        // getTranslatef has grown over the run.
        assertTrue(waveOperation().getTranslatef() > start);
    }

    @Test
    public void afterLoadEachStripVertexPairsAnEdgePointWithItsBottomPoint() throws InterruptedException {
        show();
        frameUntilWave();
        // edges[0] holds 4 floats per edge point, and edges[2] is a strip of 8 floats per point:
        // the point itself, then a vertex below it.
        float[][] edges = waveOperation().getEdges();
        float[] points = edges[0];
        float[] strip = edges[2];
        // strip[5] is the y of the first lower vertex, and it serves as the bottom shared by all
        // of them.
        float bottom = strip[5];
        assertTrue(bottom < points[1]);
        for (int n = 0; n < waveOperation().getEdgesNum(); n++) {
            for (int c = 0; c < 4; c++) {
                // Vertex 2n copies all four floats of point n.
                assertEquals("vertex " + 2 * n, points[n * 4 + c], strip[n * 8 + c], 0.0f);
            }
            // Vertex 2n+1 keeps point n's x, takes the shared bottom y and has 1 as its fourth
            // float; its third float is not checked.
            assertEquals(points[n * 4], strip[n * 8 + 4], 0.0f);
            assertEquals(bottom, strip[n * 8 + 5], 0.0f);
            assertEquals(1.0f, strip[n * 8 + 7], 0.0f);
        }
    }

    @Test
    public void mediaTekDrawsTheHalfStrip() throws InterruptedException {
        // isBasedOnMTK checks that Build.HARDWARE starts with "mt", so this value takes the
        // MediaTek path.
        ShadowBuild.setHardware("mt6765");
        show();
        List<Draw> layers = wave(frameUntilWave());
        assertEquals(2, layers.size());
        // Each layer draws 288 vertices, half of the full strip's 576.
        assertEquals(288, layers.get(0).count);
        assertEquals(288, layers.get(1).count);
    }

    @Test
    public void boatSailsOnceTheWaveHasRisenThenAgainAfterItsDelay() throws InterruptedException {
        show();
        frameUntilWave();
        List<Integer> starts = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        boolean wasSailing = false;
        // Frames count from 1 after the wave first shows; the bound is 3476 frames, and the loop
        // stops as soon as a second start is seen.
        for (int i = 1; i < 2000 + 2 * 288 + 900 && starts.size() < 2; i++) {
            boolean isSailing = !boat(frame()).isEmpty();
            // Records the frame at each change: boat draws appearing mark a start, and their
            // disappearing marks an end.
            if (isSailing != wasSailing) {
                (isSailing ? starts : ends).add(i);
            }
            wasSailing = isSailing;
        }
        assertEquals(2, starts.size());
        // The boat sets out no sooner than 2000 frames after the wave first showed and crosses in
        // exactly 288 frames. It sets out again 444 to 887 frames later, about 7.1 to 14.2 s at 16
        // ms a frame.
        assertTrue(starts.get(0) >= 2000);
        assertEquals(288, ends.get(0) - starts.get(0));
        int delay = starts.get(1) - ends.get(0);
        assertTrue("delay " + delay, delay >= 444 && delay <= 887);
    }

    @Test
    public void playWeatherSoundPlaysThundertone() {
        show();
        mView.playWeatherSound();
        SoundPool pool = getField(mRender, "mSoundPool");
        // The shadow SoundPool reports whether the raw resource was played.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.thundertone));
    }

    @Test
    public void pauseKeepsTheWaveThroughSurfaceDestroyedWhileDestroyingUnpausedReleasesIt()
            throws InterruptedException {
        show();
        int texture = wave(frameUntilWave()).get(0).texture;
        GLThunderShowerRender.IWaveOperation kept = waveOperation();
        // The wave's engine thread pool, read by reflection, shows whether the wave has been
        // released.
        ExecutorService engine = getField(getField(kept, "mPathEngine"), "mSingleThreadPool");

        // The flag is set by hand so that onPause can be seen to clear it.
        LiveWeatherGLRender.setIsThunderColorChange(true);
        mView.onPause();
        assertFalse(LiveWeatherGLRender.getIsThunderColorChange());
        assertTrue(mRender.isPausedForWave());
        // A destroy while paused must keep the same wave and leave its thread running.
        mView.surfaceDestroyed(mView.getHolder());
        assertSame(kept, waveOperation());
        assertFalse(engine.isShutdown());
        mView.surfaceCreated(mView.getHolder());
        assertFalse(mRender.isPausedForWave());

        /* the kept wave gets the textures of the new surface */
        mView.onPause();
        // onResume after onPause also clears the paused flag.
        mView.onResume();
        assertFalse(mRender.isPausedForWave());
        newSurface();
        assertSame(kept, waveOperation());
        // The kept wave reloads its textures on the new surface, and the recorder never reuses a
        // name, so the first layer's texture must differ from before.
        assertNotEquals(texture, wave(frame()).get(0).texture);

        // A destroy while not paused releases the wave, shutting down its thread, and releases the
        // sound pool.
        mView.surfaceDestroyed(mView.getHolder());
        assertTrue(engine.isShutdown());
        assertNull(waveOperation());
        assertNull(getField(mRender, "mSoundPool"));
    }
}
