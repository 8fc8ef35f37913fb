/*
 * Checks SeekArc's mapping from angle to progress with max 25, sending one ACTION_DOWN per point
 * and reading what the listener receives.
 */
package galdabex.flashlight.views;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekArcTest {

    @Test
    public void touchMapsTheAngleFromTheTopToZeroUpToMax() {
        SeekArc seekArc = new SeekArc(RuntimeEnvironment.getApplication(), null);
        // Gives the unattached view a size, so its centre is (100, 100).
        seekArc.layout(0, 0, 200, 200);
        seekArc.setMax(25);
        // -1 makes a missing callback fail the first check.
        final int[] progress = {-1};
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int value, boolean fromUser) {
                progress[0] = value;
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });
        // Each row is x, y and expected progress: one pixel right of the top is 0.57 degrees, so
        // 0; one pixel left is 359.43 degrees, 24.96, so 25; the right edge is 90 degrees, 6.25,
        // so 6.
        float[][] touches = {{101, 0, 0}, {99, 0, 25}, {200, 100, 6}};
        for (float[] touch : touches) {
            seekArc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touch[0], touch[1], 0));
            assertEquals((int) touch[2], progress[0]);
        }
    }
}
