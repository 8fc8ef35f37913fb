/*
 * Switches the phone's torch on and off through one shared instance. initFlash opens camera 0,
 * reads its parameters, starts the preview and then calls back into the activity. turnOnFlash,
 * turnOffFlash and playClick post runnables to a Handler, so the work runs later on the looper of
 * the thread that built the instance. Those runnables share camera and params, so before initFlash
 * succeeds they only log an error. onEnd turns the torch off, releases the camera and clears it so
 * a later initFlash opens it again.
 */
package galdabex.flashlight.flash;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import galdabex.flashlight.MainActivity;
import galdabex.flashlight.R;
import galdabex.flashlight.bus.BusProvider;

public class Flash {
    private Camera camera;
    private Camera.Parameters params;
    /**
     * Set only by the on and off runnables after setParameters returns, so it follows the last
     * mode the camera accepted.
     */
    private Boolean flashOn = false;
    private String cameraId = "0";
    /**
     * The single instance handed out by getInstance; it outlives onEnd, which frees only the
     * camera.
     */
    private static Flash flash;
    private MainActivity ctx;
    private Runnable runnableOn = new Runnable() {
        @Override
        public void run() {
            try {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                setFlashOn(true);
            } catch (Exception e) {
                Log.e("DEVLOG:", "TURN ON ERROR: " + e.toString());
            }
        }
    };
    private Runnable runnableOff = new Runnable() {
        @Override
        public void run() {
            try {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                setFlashOn(false);
            } catch (Exception e) {
                Log.e("DEVLOG:", "TURN OFF ERROR: " + e.toString());
            }
        }
    };
    private Runnable runnablePlaySound = new Runnable() {
        @Override
        public void run() {
            try {
                // A new player is created for every click and released once it has played.
                MediaPlayer mp = MediaPlayer.create(ctx.getApplicationContext(), R.raw.click);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            } catch (Exception e) {
                Log.e("DEVLOG:", "PLAY SOUND: " + e.toString());
            }
        }
    };

    private Handler handler;

    private Flash(MainActivity ctx) {
        this.ctx = ctx;
        this.handler = new Handler();
    }


    /**
     * The latest ctx is kept, so a camera opened again after onEnd reports to the current activity.
     */
    public static Flash getInstance(MainActivity ctx) {
        // Creation happens only on the first call; later calls reuse the same Handler and
        // runnables.
        if (flash == null) {
            flash = new Flash(ctx);
        }
        flash.ctx = ctx;
        return flash;
    }

    public void turnOnFlash() {
        handler.post(runnableOn);
    }

    public void turnOffFlash() {
        handler.post(runnableOff);
    }

    public void playClick(){
        handler.post(runnablePlaySound);
    }

    public void initFlash() {
        getCamera();
    }

    private void getCamera() {
        // When the camera is already open this does nothing, so the activity is not called back a
        // second time.
        if (camera == null) {
            try {
                // The id is kept as a string and parsed here, so "0" opens camera 0.
                camera = Camera.open(Integer.parseInt(cameraId));
                params = camera.getParameters();
                camera.startPreview();
                // Reached only once open, getParameters and startPreview have all succeeded; a
                // RuntimeException from any of them skips this call.
                ctx.switchOnOff();
            } catch (RuntimeException e) {
                Log.e("DEVLOG:", "CANT OPEN: " + cameraId + " Error: " + e.toString());
            }
        }
    }


    public void onEnd() {
        if (camera != null) {
            // Turned off at once, then the camera is released for other apps; initFlash opens it
            // again.
            runnableOff.run();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Runs even when no camera was open.
        BusProvider.getInstance().unregister(this);
    }


    public Boolean getFlashOn() {
        return flashOn;
    }

    public void setFlashOn(Boolean flashOn) {
        this.flashOn = flashOn;
    }
}
