/*
 * Runs the flashlight screen: a button toggles the light, a SeekArc sets a strobe rate, and a
 * switch turns on morse mode, where the light follows a finger pressing and lifting. switchOnOff
 * flips modeOnOff and starts or cancels a Timer that ticks every millisecond. Each tick drives
 * Flash from modeOnOff, morseMode, strobeOn and ticksPerPhase, which the UI thread and the timer
 * thread both use. The activity joins the event bus in onCreate and leaves it in onDestroy, and
 * onShowAd turns a pushed ad into a dialog. onPostCreate sets up the banner and interstitial ads
 * and asks for the camera permission; Flash is initialised only once that permission is granted.
 */
package galdabex.flashlight;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import galdabex.flashlight.bus.BusProvider;
import galdabex.flashlight.bus.EventShowAd;
import galdabex.flashlight.flash.Flash;
import galdabex.flashlight.push.RegistrationIntentService;
import galdabex.flashlight.utils.ImageLoader;
import galdabex.flashlight.utils.Utils;
import galdabex.flashlight.views.SeekArc;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private AdView adView;
    private FrameLayout addContainer;
    private ImageView onOff;
    private TextView seekArcInsideValue;
    private SeekArc seekArc;
    /**
     * True while the light is meant to be on; every timer tick reads it, so it is set before the
     * timer starts and cleared before the timer is cancelled.
     */
    public Boolean modeOnOff = false;
    private Switch morse;
    /**
     * When true, the timer leaves the flash alone and morseTouch drives it directly.
     */
    public Boolean morseMode = false;
    private InterstitialAd mInterstitialAd;
    private LinearLayout morseContainer;
    private LinearLayout like;
    /**
     * False when the arc is at 0, which gives a steady light instead of a strobe.
     */
    private Boolean strobeOn = false;
    /**
     * Length of one strobe phase in timer ticks; it stays 1000 until the arc first moves above 0.
     */
    private int ticksPerPhase = 1000;
    /**
     * Ticks since the last strobe toggle; it is reset to 0 whenever the light is steady.
     */
    private int cnt = 0;
    /**
     * Replaced by each startTimer call, so only the most recent Timer can be cancelled.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Matched by the unregister in onDestroy, so onShowAd stops getting events once the
        // activity ends.
        BusProvider.getInstance().register(this);

        //FIND BY VIEW
        onOff = (ImageView)findViewById(R.id.main_on);
        seekArcInsideValue = (TextView)findViewById(R.id.seekArcInsideValue);
        seekArc = (SeekArc)findViewById(R.id.seekArc);
        morse = (Switch)findViewById(R.id.main_morse);
        morseContainer = (LinearLayout)findViewById(R.id.main_bottom);
        like = (LinearLayout)findViewById(R.id.main_like);
        addContainer = (FrameLayout)findViewById(R.id.addContainer);

        //MORSE SWITCH
        morse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                morseMode = isChecked;

                Utils.showInterstitial(MainActivity.this);

                // Leaving morse mode restores a click listener; unlike the one set at the end of
                // onCreate, it calls switchOnOff without first showing an interstitial.
                if(!morseMode){
                    onOff.setOnTouchListener(null);
                    onOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchOnOff();
                        }
                    });

                }else{
                    // Setting modeOnOff to true makes the next switchOnOff take its off branch,
                    // which turns the flash off, shows the off image and cancels the timer. The
                    // timer then no longer competes with the touch handler.
                    modeOnOff = true;
                    switchOnOff();
                    // The click listener is removed so a tap does not also toggle the light while
                    // morseTouch handles presses.
                    onOff.setOnClickListener(null);
                    onOff.setOnTouchListener(morseTouch);
                }
            }
        });

        //MORSE
        morseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the bottom row flips the switch, which fires the listener
                // above.
                morse.toggle();
            }
        });

        //LIKE
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });

        //SEEKARC INTERVAL
        seekArc.setMax(25);
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Concatenating with an empty string turns the int into text for the label.
                seekArcInsideValue.setText(""+progress);

                if(progress > 0){
                    strobeOn = true;
                    // For example, progress 5 gives 200 ticks per phase and progress 25 gives 40.
                    ticksPerPhase = 1000/progress;
                }else{
                    strobeOn = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        //ON OFF
        onOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showInterstitial(MainActivity.this);
                switchOnOff();
            }
        });
    }

    //START TIMER
    public void startTimer() {
        // A new Timer is made on every call; switchOnOff cancels it on its off path.
        timer = new Timer();
        // Fixed-rate schedule with no delay and a 1 ms period, so cnt roughly counts milliseconds
        // on the timer's own background thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Holds the activity lock, so a tick never lands inside switchOnOff.
                synchronized (MainActivity.this) {
                    //FORCE WHEN SWITCH TO MORSE
                    if(!morseMode) {

                        //ON OFF FLASH
                        if (!modeOnOff) {
                            // The flash is turned off only if it is still on, so later ticks do
                            // not keep calling turnOffFlash.
                            if (Flash.getInstance(MainActivity.this).getFlashOn()) {
                                Flash.getInstance(MainActivity.this).turnOffFlash();
                            }
                        } else {
                            if (!strobeOn) {
                                // Steady mode resets cnt, so a later strobe starts with a full
                                // phase, and turns the flash on only if it is off.
                                cnt = 0;
                                if(!Flash.getInstance(MainActivity.this).getFlashOn()) {
                                    Flash.getInstance(MainActivity.this).turnOnFlash();
                                }
                            } else {
                                cnt++;


                                // The flash toggles only once cnt exceeds ticksPerPhase, so each phase
                                // lasts ticksPerPhase + 1 ticks. Progress 5 gives about 201 ms on and
                                // 201 ms off.
                                if(cnt > ticksPerPhase){
                                    if(!Flash.getInstance(MainActivity.this).getFlashOn()) {
                                        Flash.getInstance(MainActivity.this).turnOnFlash();
                                    }else{
                                        Flash.getInstance(MainActivity.this).turnOffFlash();
                                    }
                                    cnt = 0;
                                }

                            }
                        }
                    }
                }
            }
        }, 0, 1);
    }

    //SWITCH ON OFF
    public synchronized void switchOnOff(){
        // The click plays in both directions, before the state changes.
        Flash.getInstance(this).playClick();

        if(modeOnOff){
            Flash.getInstance(this).turnOffFlash();
            onOff.setImageResource(R.drawable.button_off);
            modeOnOff = false;

            // timer is null until startTimer has run for the first time.
            if(timer != null) {
                timer.cancel();
            }
        }else{
            // The flash is not turned on here; the first timer tick, scheduled with no delay, does
            // that.
            onOff.setImageResource(R.drawable.button_on);
            modeOnOff = true;

            startTimer();
        }
    }

    //MORSE TOUCH EVENT
    private View.OnTouchListener morseTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN turns the light on and ACTION_UP turns it off, so the flash stays lit
            // exactly while the finger is down.
            if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
                Flash.getInstance(MainActivity.this).turnOnFlash();
                onOff.setImageResource(R.drawable.button_on);
            }
            if(event.getAction()==MotionEvent.ACTION_UP)
            {
                Flash.getInstance(MainActivity.this).turnOffFlash();
                onOff.setImageResource(R.drawable.button_off);
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };

    //HIDE BAR
    private void toggleHideBar() {
        // Each flag is XORed into the current value, so a second call would bring the bars back;
        // each flag is touched only on API levels that define it.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    //SET FULL SCREEN
    private void setFullScreen(){
        toggleHideBar();

        // Keeps the screen on and dismisses the keyguard while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //LIKE
    private void like(){
        Utils.rateApp(this);

    }

    //REQUEST NEW AD
    public void requestNewInterstitial() {
        // Loads a fresh interstitial; the listener set in onPostCreate shows it as soon as loading
        // finishes.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //SHOW INTERSTITIAL
    private void showInterstital(){
        // show is called only when isLoaded reports true; otherwise nothing happens.
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    //EVENT SHOW AD
    @Subscribe
    public void onShowAd(final EventShowAd event) {
        // Otto delivers an event on the thread that posted it, so the work moves to the UI thread
        // before the views and dialog are touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built only in onLoadingComplete, so no ad appears if the icon
                // fails to load or the load is cancelled.
                ImageLoader.getInstance(MainActivity.this).loadImage(event.ad.getImage(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        //BUILD DIALOG
                        View v = getLayoutInflater().inflate(R.layout.private_ad, null);
                        final Dialog dialog = new Dialog(MainActivity.this);

                        LinearLayout all = (LinearLayout)v.findViewById(R.id.private_add_content);
                        ImageView icon = (ImageView)v.findViewById(R.id.private_add_icon);
                        TextView title = (TextView)v.findViewById(R.id.private_add_title);
                        TextView message = (TextView)v.findViewById(R.id.private_add_message);
                        TextView url = (TextView)v.findViewById(R.id.private_add_url);

                        // The url button swaps the background and text colours. Color.parseColor
                        // throws IllegalArgumentException for a colour string it cannot parse.
                        all.setBackgroundColor(Color.parseColor(event.ad.getBgColor()));
                        title.setTextColor(Color.parseColor(event.ad.getTxtColor()));
                        message.setTextColor(Color.parseColor(event.ad.getTxtColor()));
                        url.setTextColor(Color.parseColor(event.ad.getBgColor()));
                        url.setBackgroundColor(Color.parseColor(event.ad.getTxtColor()));

                        title.setText(event.ad.getTitle());
                        message.setText(event.ad.getMessage());
                        icon.setImageBitmap(loadedImage);

                        url.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.openUrl(MainActivity.this, event.ad.getLink());
                                dialog.cancel();

                                // Records the click under a key that includes the link, such as
                                // PRIVATE_AD_CLICKED_ followed by the URL; commit writes the value
                                // synchronously.
                                SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                                prefs.edit().putBoolean("PRIVATE_AD_CLICKED_" + event.ad.getLink(), true).commit();
                            }
                        });

                        // requestWindowFeature has to come before setContentView on the dialog.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(v);
                        dialog.setCancelable(true);
                        dialog.show();

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        });
    }

    //ON POST CREATE
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs in onPostCreate, after the layout from onCreate is already in place.
        setFullScreen();

        //START REG SERVICE
        RegistrationIntentService.startRegService(this);

        //SHOW RATE DIALOG
        Utils.rateAppStart(this);

        //ADS
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.loadAd(new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Shows the interstitial as soon as any load completes, including loads started by
        // requestNewInterstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstital();
                super.onAdLoaded();
            }
        });

        //SHOW INTERSTITIAL
        Utils.showInterstitial(this);

        // From here on adView exists, which onResume, onPause and onDestroy depend on.
        addContainer.addView(adView);

        //INIT PERMISSIONS
        new TedPermission(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.permission_denied_text))
                .setPermissions(android.Manifest.permission.CAMERA)
                .check();
    }

    //ON RESUME & PAUSE ADS
    @Override
    public void onResume() {
        super.onResume();
        // adView is created in onPostCreate, which runs before onResume.
        adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    //ON END
    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // modeOnOff is cleared before the cancel, so any tick that still runs sees the light as
        // off.
        modeOnOff = false;

        if(timer != null) {
            timer.cancel();
        }

        // Flash is released only after the timer is cancelled, so no further tick is scheduled to
        // use it.
        Flash.getInstance(this).onEnd();
        adView.destroy();

        super.onDestroy();
    }

    //PERMISSION GRANT / DENIED
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // The first point where Flash is set up, so flash calls depend on this grant.
            Flash.getInstance(MainActivity.this).initFlash();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

}
