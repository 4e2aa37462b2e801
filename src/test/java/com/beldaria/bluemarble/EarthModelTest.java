/*
 * Drives EarthModel through the shared Host helpers: touches on EarthView turn and scale the
 * globe, the touch preference switches that off, and frames rebuild the matrices and notify the
 * listener. The matrices GLESModel.M, MVP and O are static arrays shared by every model and test,
 * so each test copies or clears them before it acts. Frames run on the test thread through
 * Host.frame, and queued updates run only when the main looper is idled.
 */
package com.beldaria.bluemarble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.beldaria.glutils.GLESModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EarthModelTest {

    @Test
    public void dragRotatesPinchScalesAndBothComeBackWithTheNextModel() {
        final SettingsActivity activity = Host.openSettings(true);
        final EarthView view = Host.earthView(activity);
        final EarthModel model = (EarthModel) Host.renderer(view).getModel();
        Host.frame(Host.renderer(view));
        // Cloned because M is a single shared array; keeping the reference would compare the array
        // with itself.
        final float[] before = GLESModel.M.clone();

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 180, 100);
        touch(view, MotionEvent.ACTION_MOVE, 180, 20);
        touch(view, MotionEvent.ACTION_UP, 180, 20);
        // Each 80 px leg moves one angle by 5: the rightward leg sets the azimuth and the upward
        // leg (y from 100 to 20) sets the polar angle.
        assertEquals(5f, model.earthPrefs.azimuth, 1e-4f);
        assertEquals(5f, model.earthPrefs.polar, 1e-4f);
        // The changed angles reach M only once the queued update on the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Arrays.equals(before, GLESModel.M));

        // Host.fingers puts the first finger at 500 - span/2, so this down is at x 400.
        pinch(view, MotionEvent.ACTION_DOWN, 200, 1);
        // The pointer index 1 is shifted into the action's index bits to mark the second finger as
        // the one going down.
        pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 2);
        pinch(view, MotionEvent.ACTION_MOVE, 400, 2);
        pinch(view, MotionEvent.ACTION_MOVE, 600, 2);
        // The span grows from 200 to 600 and the expected scale is 1.5; 144 and 146 show that
        // later steps multiply it by the ratio of spans.
        assertEquals(1.5f, model.earthPrefs.scale, 0.01f);
        // 1.5 x 1800/600 = 4.5, so the step is refused and the scale stays 1.5.
        pinch(view, MotionEvent.ACTION_MOVE, 1800, 2); // x3: 4.5 is past MAX_SCALE
        assertEquals(1.5f, model.earthPrefs.scale, 0.01f);
        // 1.5 x 300/1800 = 0.25, refused in the same way.
        pinch(view, MotionEvent.ACTION_MOVE, 300, 2); // x1/6: 0.25 is below MIN_SCALE
        assertEquals(1.5f, model.earthPrefs.scale, 0.01f);
        // A pinch is not saved while fingers are down, only when a pointer lifts at 149.
        assertFalse(Host.prefs().contains("scale"));
        pinch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 2);
        assertEquals(1.5f, Host.prefs().getFloat("scale", 0), 0.01f);

        // The view goes: the orientation is saved, and the next model starts from it.
        ((FrameLayout) activity.findViewById(R.id.frame_container)).removeView(view);
        // openSettings(true) clears the static model, so the next model must be built from
        // preferences; equal values then prove they were saved when the view was removed.
        final EarthModel next = (EarthModel) Host.renderer(Host.earthView(Host.openSettings(true))).getModel();
        assertNotEquals(model, next);
        // The pinch's first finger dragged too, so the azimuth moved on from 5.
        assertEquals(model.earthPrefs.azimuth, next.earthPrefs.azimuth, 0f);
        assertEquals(model.earthPrefs.polar, next.earthPrefs.polar, 0f);
        assertEquals(model.earthPrefs.scale, next.earthPrefs.scale, 0f);
    }

    @Test
    public void withTouchOffTheModelTakesNoTouch() {
        // Committed before the screen opens so the new model reads touch as off.
        Host.prefs().edit().putBoolean(EarthModel.TOUCH, false).commit();
        final EarthView view = Host.earthView(Host.openSettings(true));
        final EarthModel model = (EarthModel) Host.renderer(view).getModel();

        // False means the view did not consume the event.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 100, 100));
        assertFalse(touch(view, MotionEvent.ACTION_MOVE, 180, 100));
        assertEquals(0f, model.earthPrefs.azimuth, 0f);
    }

    @Test
    public void renderLoopRebuildsMatricesAndTellsEachListenerToRedraw() {
        final EarthRenderer renderer = Host.renderer(Host.earthView(Host.openSettings(true)));
        final EarthModel model = (EarthModel) renderer.getModel();
        final int[] redraws = new int[1];
        model.setListener(new GLESModel.OnModelUpdated() {
            @Override
            public void onModelUpdated() {
                redraws[0]++;
            }

            @Override
            public void setEnabled(boolean enabled) {
            }
        });
        // Cleared so the next check proves that this frame wrote MVP, not an earlier test.
        Arrays.fill(GLESModel.MVP, 0);

        Host.frame(renderer);
        assertEquals(1, redraws[0]);
        assertFalse(Arrays.equals(new float[16], GLESModel.MVP));
        // Portrait 1080x1920: the shorter side spans -1..1 in the orthographic projection.
        assertEquals(1f, GLESModel.O[0], 1e-6f);
        // In a symmetric orthographic matrix, O[5] = 1080/1920 = 0.5625 means y spans about
        // -1.78..1.78, that is 1920/1080 either way.
        assertEquals(1080f / 1920f, GLESModel.O[5], 1e-6f);

        // Each drawn frame queues the next update, which spins the planet by the earth speed.
        final float alpha = model.alpha;
        // Running the queued update gives exactly one more redraw and one step of dAlpha.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, redraws[0]);
        assertEquals(alpha + EarthModel.dAlpha, model.alpha, 1e-6f);
    }

    /**
     * Returns whether the view consumed the event.
     */
    private static boolean touch(EarthView view, int action, float x, float y) {
        return view.onTouchEvent(Host.finger(action, x, y));
    }

    private static void pinch(EarthView view, int action, float span, int fingers) {
        view.onTouchEvent(Host.fingers(action, span, fingers));
    }
}
