/*
 * Runs the app as one whole: the local push server with the ad properties, MainActivity with the
 * camera allowed, the services it asked for and five seconds of the main looper. It then prints
 * the torch state, the button's drawable name and the texts of each dialog still showing.
 */
package galdabex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import galdabex.flashlight.flash.Flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pushserver.PushServer;

/** The README's start: Robolectric, the host, runs the app for a few seconds and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PushServer.start("stubs/ad.properties");
        MainActivity activity = Host.start(true).get();
        Host.startServices();
        // The supplier never returns true, so this always runs the full five seconds.
        Host.runUntil(5000, () -> false);

        ImageView button = activity.findViewById(R.id.main_on);
        System.out.println("torch on: " + Flash.getInstance(activity).getFlashOn());
        System.out.println("button image: " + activity.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
        }
    }

    /**
     * Walks the views depth first, putting each TextView's text in brackets; other leaves add
     * nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return " [" + ((TextView) view).getText() + "]";
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
