package galdabex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import galdabex.flashlight.flash.Flash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Does Android's part around the app under Robolectric: a new process, the user's answer, services. */
public class Host {

    /** Starts MainActivity as a new process of the app would, with CAMERA allowed or not. */
    public static ActivityController<MainActivity> start(boolean allowCamera) throws Exception {
        Field flash = Flash.class.getDeclaredField("flash");
        flash.setAccessible(true);
        flash.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        if (allowCamera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.click),
                new ShadowMediaPlayer.MediaInfo(40, 0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts each service that the app asked for, as Android would; gives the services. */
    @SuppressWarnings("unchecked")
    public static List<Service> startServices() throws Exception {
        List<Service> services = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1).get());
        }
        return services;
    }

    /** Runs the main looper until done says so or millis pass; tells whether done said so. */
    public static boolean runUntil(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }
}
