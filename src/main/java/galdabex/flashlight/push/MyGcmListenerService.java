/*
 * Turns each incoming GCM message into a notification that opens MainActivity when tapped.
 */
package galdabex.flashlight.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import galdabex.flashlight.MainActivity;
import galdabex.flashlight.R;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    public static int MODE_NORMAL_NOTIFICATION = 0;
    public static int MODE_QUESTION_NOTIFICATION = 1;
    public static int MODE_ANSWER_NOTIFICATION = 2;

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     *               For Set of keys use bundle.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // Missing keys fall back to an empty message, the title "Ask Locals" and an id of 0.
        String message = bundle.getString("message", "");
        String title = bundle.getString("title", "Ask Locals");
        Long id = bundle.getLong("id", 0);
        sendNotificationNormal(title, message);
    }

    private void sendNotificationNormal(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.button_on)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses notification id 0, so a new message replaces the one still shown
        // instead of adding another.
        notificationManager.notify(0, builder.build());
    }
}
