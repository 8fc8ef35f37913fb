/*
 * Robolectric tests of the push side against the local PushServer, started before each test from
 * stubs/ad.properties: what registration sends, the ad dialog built from the server's answer, when
 * that dialog is held back, and notifications from incoming messages. register() runs one
 * registration to its end; later calls reuse the same activity, so preferences from earlier rounds
 * carry over.
 */
package galdabex.flashlight.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import galdabex.flashlight.Host;
import galdabex.flashlight.MainActivity;
import galdabex.flashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.Map;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Has to match the link of the server's ad, since the clicked flag key is built from it.
     */
    private static final String LINK = "https://push.example/compass";
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        PushServer.start("stubs/ad.properties");
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the app, runs the registration it asks for to its end; gives the ad dialog it showed, or null. */
    private Dialog register() throws Exception {
        // Host.start opens the app, which asks for the registration service; later rounds ask for
        // it directly.
        if (controller == null) controller = Host.start(true);
        else controller.get().startService(new Intent(controller.get(), RegistrationIntentService.class));
        // Dialogs shown before this round are counted so an older dialog is not taken for this
        // round's result.
        int shown = ShadowDialog.getShownDialogs().size();
        Service service = Host.startServices().get(0);
        // Up to 20 s for the service to call stopSelf, taken as the end of the registration.
        assertTrue(Host.runUntil(20000, () -> shadowOf(service).isStoppedBySelf()));
        // The dialog may appear only after the service stops, so this gives it up to 2 s more; a
        // round without an ad waits the full time.
        Host.runUntil(2000, () -> ShadowDialog.getShownDialogs().size() > shown);
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void registrationShowsTheServersAdUntilItIsClicked() throws Exception {
        Dialog dialog = register();
        // The first registration the server recorded, as field names to values.
        Map<String, String> registration = PushServer.registrations.get(0);
        assertFalse(registration.get("DEVICEID").isEmpty());
        assertEquals(36, registration.get("PUSHID").length());
        assertEquals(Locale.getDefault().getLanguage(), registration.get("LANGUAGE"));

        assertEquals("Try our compass", ((TextView) dialog.findViewById(R.id.private_add_title)).getText().toString());
        assertEquals("A free compass from the makers of Flashlight.", ((TextView) dialog.findViewById(R.id.private_add_message)).getText().toString());
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) dialog.findViewById(R.id.private_add_content).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) dialog.findViewById(R.id.private_add_title)).getCurrentTextColor());
        assertTrue(((ImageView) dialog.findViewById(R.id.private_add_icon)).getDrawable() != null);

        dialog.findViewById(R.id.private_add_url).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(LINK), opened.getData());
        // The click both opens the link and closes the dialog, and marks the link as clicked in
        // the app's preferences.
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("PRIVATE_AD_CLICKED_" + LINK, false));
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("galdabex.flashlight", Context.MODE_PRIVATE);
    }

    @Test
    public void theAdShowsAtMostOnceADayAndNeverAfterAClick() throws Exception {
        // The first round shows the ad; the second, the same day, shows none; two days later with
        // the clicked flag set, still none; with the flag cleared it shows again.
        assertTrue(register() != null);
        assertEquals(null, register());

        SharedPreferences prefs = prefs();
        // 172,800,000 ms; the long factor keeps the product in long arithmetic.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        prefs.edit().putLong("LAST_PRIVATE_ADD", twoDaysAgo).putBoolean("PRIVATE_AD_CLICKED_" + LINK, true).commit();
        assertEquals(null, register());
        prefs.edit().putBoolean("PRIVATE_AD_CLICKED_" + LINK, false).commit();
        assertTrue(register() != null);
        // All four rounds reached the server, so holding back the ad happens in the app, not in
        // the server's answer.
        assertEquals(4, PushServer.registrations.size());
    }

    @Test
    public void pushMessageEndsInANotificationThatOpensTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Extras as a push message carries them: the sender, a title and a message.
        Intent message = new Intent(app, MyGcmListenerService.class).putExtra("from", "1234").putExtra("title", "Storm").putExtra("message", "Keep a torch near");
        // Builds the listener service and hands it the message through startCommand.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Storm", shadowOf(notification).getContentTitle().toString());
        assertEquals("Keep a torch near", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message with no title or message gives the title Ask Locals and empty text.
        Robolectric.buildService(MyGcmListenerService.class, new Intent(app, MyGcmListenerService.class).putExtra("from", "1234")).create().startCommand(0, 1);
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ask Locals", shadowOf(notification).getContentTitle().toString());
        assertEquals("", shadowOf(notification).getContentText().toString());
    }
}
