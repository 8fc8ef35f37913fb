/*
 * Stand-in for Google Cloud Messaging's GcmPubSub, a push service that is not rebuilt here: it
 * accepts a token's subscription to a /topics/ name and refuses any other.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private static final GcmPubSub INSTANCE = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IOException("Invalid topic or token: " + topic);
        }
    }
}
