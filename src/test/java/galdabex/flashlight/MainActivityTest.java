/*
 * Robolectric tests that drive MainActivity through Host and check what a user would see: the
 * torch state read from the Flash singleton, the button's drawable, the banner, toasts, the rate
 * and interstitial dialogs, the morse switch and the strobe dial. Each test opens a fresh activity
 * through start(), and close() tears it down unless the test already did. The torch does not
 * change at once after a click, so torch checks poll with Host.runUntil, which idles the main
 * looper for up to the given milliseconds.
 */
package galdabex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import galdabex.flashlight.bus.BusProvider;
import galdabex.flashlight.flash.Flash;
import galdabex.flashlight.views.SeekArc;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(boolean allowCamera) throws Exception {
        controller = Host.start(allowCamera);
        activity = controller.get();
    }

    @After
    public void close() {
        // Tests that destroy their activity themselves would otherwise destroy it a second time;
        // in the rate test the field already points at the second activity.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private boolean torch() {
        return Flash.getInstance(activity).getFlashOn();
    }

    private int buttonImage() {
        // The resource id the button's drawable was made from, compared against R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.main_on)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void openingWithCameraAllowedLightsTheTorchFullScreen() throws Exception {
        start(true);
        assertTrue(Host.runUntil(1000, this::torch));
        assertEquals(R.drawable.button_on, buttonImage());
        assertTrue(((ViewGroup) activity.findViewById(R.id.addContainer)).getChildAt(0) instanceof AdView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void deniedCameraShowsTheMessageAndLeavesTheCameraClosed() throws Exception {
        start(false);
        assertEquals(activity.getString(R.string.permission_denied_text), ShadowToast.getTextOfLatestToast());
        // runUntil returns false when the torch never came on within 100 ms.
        assertFalse(Host.runUntil(100, this::torch));
        assertEquals(R.drawable.button_off, buttonImage());
    }

    @Test
    public void tapTurnsTheLightOffAndOnAgainAndReleasesEachClick() throws Exception {
        List<MediaPlayer> clicks = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clicks.add(player));
        start(true);
        assertTrue(Host.runUntil(1000, this::torch));
        activity.findViewById(R.id.main_on).performClick();
        assertEquals(R.drawable.button_off, buttonImage());
        assertTrue(Host.runUntil(1000, () -> !torch()));
        activity.findViewById(R.id.main_on).performClick();
        assertEquals(R.drawable.button_on, buttonImage());
        assertTrue(Host.runUntil(1000, this::torch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Counts every MediaPlayer created after the listener was set, before start; idleFor gives
        // each 40 ms click sound that Host registered time to finish, and END is the state a
        // released player reaches.
        assertEquals(3, clicks.size());
        assertTrue(clicks.stream().allMatch(click -> shadowOf(click).getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void morseLightsOnlyWhileTouchedAndGivesTheTapBackWhenOff() throws Exception {
        start(true);
        assertTrue(Host.runUntil(1000, this::torch));
        View button = activity.findViewById(R.id.main_on);
        // Clicking the bottom bar checks the morse switch, and the torch goes out until the button
        // is held.
        activity.findViewById(R.id.main_bottom).performClick();
        assertTrue(((Switch) activity.findViewById(R.id.main_morse)).isChecked());
        assertTrue(Host.runUntil(1000, () -> !torch()));
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(Host.runUntil(1000, this::torch));
        assertEquals(R.drawable.button_on, buttonImage());
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(Host.runUntil(1000, () -> !torch()));
        assertEquals(R.drawable.button_off, buttonImage());

        // Switching morse off again gives the plain tap back, so one click relights the torch.
        activity.findViewById(R.id.main_morse).performClick();
        button.performClick();
        assertTrue(Host.runUntil(1000, this::torch));
    }

    @Test
    public void rateDialogOnLikeTapAndOnTheSecondStart() throws Exception {
        start(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.main_like).performClick();
        assertRateDialog();
        controller.pause().stop().destroy();
        ShadowAlertDialog.reset();
        start(true);
        assertRateDialog();
    }

    private void assertRateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_app_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.rate_app_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void everyTenthCountedActionShowsAnInterstitial() throws Exception {
        start(true);
        View button = activity.findViewById(R.id.main_on);
        // Three taps are not enough; the COUNT check after the fourth pins that the interstitial
        // shows when the stored count reaches exactly 10, not before.
        for (int tap = 0; tap < 3; tap++) button.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, activity.getSharedPreferences("BLACKSTORIES", Context.MODE_PRIVATE).getInt("COUNT", 0));
    }

    @Test
    public void startOnTheTenthCountShowsTheScreenThenTheInterstitial() throws Exception {
        // A stored count of 9 makes the start's own counted action the tenth, so the interstitial
        // must come without finishing the activity or dropping the banner.
        RuntimeEnvironment.getApplication().getSharedPreferences("BLACKSTORIES", Context.MODE_PRIVATE)
                .edit().putInt("COUNT", 9).commit();
        start(true);
        assertFalse(activity.isFinishing());
        assertTrue(((ViewGroup) activity.findViewById(R.id.addContainer)).getChildAt(0) instanceof AdView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingStopsTheTimerAndReleasesTheCameraForTheNextStart() throws Exception {
        start(true);
        assertTrue(Host.runUntil(1000, this::torch));
        // The private camera field is read before destroy so the same Camera can be checked for
        // release afterwards.
        Field field = Flash.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(Flash.getInstance(activity));
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(Host.runUntil(1000, () -> !torch()));
        assertFalse(Host.runUntil(100, this::torch));
        // java.util.Timer names its threads Timer-N, so this waits until no timer thread is left
        // running.
        assertTrue(Host.runUntil(1000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-"))));
        // Otto throws IllegalArgumentException when unregistering an object that is not
        // registered, which proves destroy unregistered the activity.
        assertThrows(IllegalArgumentException.class, () -> BusProvider.getInstance().unregister(activity));

        // Built without Host.start, so the Flash singleton is not reset; the second activity has
        // to reopen the released camera by itself.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(Host.runUntil(1000, this::torch));
        assertEquals(R.drawable.button_on, buttonImage());
    }

    /** Touches the dial at the given angle, clockwise from the top. */
    private void dragDialTo(double degrees) {
        SeekArc dial = activity.findViewById(R.id.seekArc);
        // A point 100 px from the centre at the given angle; y subtracts the cosine because screen
        // y grows downward. At 359 degrees the point lies just left of the top.
        float x = (float) (dial.getWidth() / 2.0 + 100 * Math.sin(Math.toRadians(degrees)));
        float y = (float) (dial.getHeight() / 2.0 - 100 * Math.cos(Math.toRadians(degrees)));
        touch(dial, MotionEvent.ACTION_DOWN, x, y);
        touch(dial, MotionEvent.ACTION_UP, x, y);
    }

    private int torchChanges(long millis) throws InterruptedException {
        // One-element arrays, because the lambda below cannot assign to local variables.
        final boolean[] last = {torch()};
        final int[] changes = {0};
        // The supplier always returns false, so the poll runs the full time; flips that happen
        // between two polls go uncounted, so the result is a lower bound.
        Host.runUntil(millis, () -> {
            if (torch() != last[0]) changes[0]++;
            last[0] = torch();
            return false;
        });
        return changes[0];
    }

    @Test
    public void dragOnTheDialStrobesTheTorch() throws Exception {
        start(true);
        assertTrue(Host.runUntil(1000, this::torch));
        dragDialTo(359);
        // 359 degrees on a dial whose max is 25 rounds to 25 (359/360 × 25 = 24.93).
        assertEquals("25", ((TextView) activity.findViewById(R.id.seekArcInsideValue)).getText().toString());
        // At least four flips within 600 ms means the torch is strobing, not steady.
        assertTrue(torchChanges(600) >= 4);
    }

    @Test
    public void progressZeroGivesSteadyLight() throws Exception {
        start(true);
        dragDialTo(359);
        // Going back to 0 after 359 checks that progress zero stops the strobe.
        dragDialTo(0);
        assertEquals("0", ((TextView) activity.findViewById(R.id.seekArcInsideValue)).getText().toString());
        assertTrue(Host.runUntil(1000, this::torch));
        assertEquals(0, torchChanges(300));
    }
}
