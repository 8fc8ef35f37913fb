package galdabex.flashlight.push;

import android.os.Bundle;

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
        // Missing keys fall back to an empty message, the title "Ask Locals" and id 0.
        String message = bundle.getString("message", "");
        String title = bundle.getString("title", "Ask Locals");
        Long id = bundle.getLong("id", 0);
        // Every message takes the normal-notification path, whatever mode constants exist.
        sendNotificationNormal(title, message);
    }

    private void sendNotificationNormal(String title, String message) {
    }
}
