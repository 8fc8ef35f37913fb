/*
 * Static helpers for the activity that keep their counters in the "BLACKSTORIES" preferences file.
 * rateAppStart counts app starts and opens the rating dialog on the second one. showInterstitial
 * counts calls and asks MainActivity for a new interstitial every tenth count. openUrl counts a
 * call that way, then opens the link in another app.
 */
package galdabex.flashlight.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import angtrim.com.fivestarslibrary.FiveStarsDialog;

import galdabex.flashlight.MainActivity;
import galdabex.flashlight.R;

public class Utils {

    public static void rateApp(final AppCompatActivity ctx) {
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(ctx, "feedback@app.example");
        fiveStarsDialog.setRateText(ctx.getString(R.string.rate_app_text))
                .setTitle(ctx.getString(R.string.rate_app_title))
                .setForceMode(false)
                .setUpperBound(4)
                .setNegativeReviewListener(null)
                .setReviewListener(null)
                .showAfter(0);
    }

    public static void rateAppStart(AppCompatActivity ctx){
        SharedPreferences preferences = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        int starts = preferences.getInt("APP_STARTS", 0);
        starts++;
        editor.putInt("APP_STARTS", starts).commit();
        // Reads back the value just committed, so the dialog appears only when the count becomes
        // exactly 2 and never on later starts.
        if(preferences.getInt("APP_STARTS",0)==2){
            rateApp(ctx);
        }
    }

    public static void showInterstitial(MainActivity ctx){
        int swipeAt = 10;
        SharedPreferences preferences = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        // The default of 5 makes the first call store 6, so the first interstitial comes on the
        // fourth call, at 10, and then every tenth call after that.
        int counter = preferences.getInt("COUNT", 5);
        counter++;
        editor.putInt("COUNT", counter).commit();
        if(preferences.getInt("COUNT",0)%swipeAt==0){
            ctx.requestNewInterstitial();
        }
    }

    public static void openUrl(MainActivity ctx, String url){
        // The count is taken before the view intent is started.
        Utils.showInterstitial(ctx);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        ctx.startActivity(i);
    }

    public static SharedPreferences getSharedPreferences(Context ctx){
        return ctx.getSharedPreferences("BLACKSTORIES", Context.MODE_PRIVATE);
    }
}
