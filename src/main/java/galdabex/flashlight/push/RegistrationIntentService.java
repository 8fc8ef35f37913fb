/*
 * Registers the device for push messages on the IntentService worker thread. It fetches an
 * instance ID token and posts it to the server with the device id and language. If the reply
 * carries an ad title, it builds a PrivateAd and may post it on the event bus. Finally it
 * subscribes the token to each topic. The HTTP call blocks, so the reply is fully handled before
 * the topic subscriptions begin.
 */
package galdabex.flashlight.push;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import galdabex.flashlight.bus.BusProvider;
import galdabex.flashlight.bus.EventShowAd;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private String gcm_senderId = "YOUR_GCM_SENDER_ID";
    private String serverUrl = "https://push.example/script/reg.php";

    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Needs an Activity only as the context that starts the service.
     */
    public static void startRegService(Activity ctx){
        Intent intent = new Intent(ctx, RegistrationIntentService.class);
        ctx.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BusProvider.getInstance().register(this);
        try {
            // TAG is a static string constant, so runs in this process take the token, send it and
            // subscribe one at a time.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(gcm_senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                sendRegistrationToServer(token);

                subscribeTopics(token);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        // Stays empty if the ANDROID_ID lookup throws, and is still sent.
        String deviceId = "";

        try {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        // SyncHttpClient runs the request on this thread and calls the handler before post
        // returns.
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("DEVICEID", deviceId);
        params.put("PUSHID", token);
        String language = Locale.getDefault().getLanguage();
        params.put("LANGUAGE", language);

        client.post(serverUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("FLASHLIGHT:", "FAILER PUSH ID: " + throwable.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("FLASHLIGHT:", "SUCCESS PUSH ID: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // optString gives "" for a missing key, so the length test is what skips
                    // replies that hold no ad.
                    if (obj.optString("adTitle") != null && obj.optString("adTitle").length() > 0) {
                        PrivateAd ad = new PrivateAd();
                        ad.setBgColor(obj.optString("adBgColor"));
                        ad.setTxtColor(obj.optString("adTxtColor"));
                        ad.setTitle(obj.optString("adTitle"));
                        ad.setMessage(obj.optString("adMessage"));
                        ad.setImage(obj.optString("adImage"));
                        ad.setLink(obj.optString("adLink"));
                        showPrivateAdd(ad);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    private void showPrivateAdd(PrivateAd privateAd) {
        // Uses the file named after the package, not the one Utils reads and writes.
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        DateTime currentDate = new DateTime(new Date());
        // With no stored time it starts from 0, the epoch, so the first ad always passes the day
        // check.
        DateTime showTime = new DateTime(preferences.getLong("LAST_PRIVATE_ADD", 0));
        // A stored time in the past gives zero or a negative count. Shown 30 hours ago gives -1
        // and the ad is shown; shown 10 hours ago gives 0 and it is skipped.
        Days betweenDays = Days.daysBetween(currentDate, showTime);
        // shown at most once per day and only while the ad has not been clicked
        if (betweenDays.getDays() != 0 && !preferences.getBoolean("PRIVATE_AD_CLICKED_" + privateAd.getLink(), false)) {
            BusProvider.getInstance().post(new EventShowAd(privateAd));
            // The time is saved only when the ad was posted, so a skipped ad does not reset the
            // one-day wait.
            preferences.edit().putLong("LAST_PRIVATE_ADD", currentDate.getMillis()).commit();
        }
    }

    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            // With the single "global" entry this subscribes to "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
