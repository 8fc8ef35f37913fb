/*
 * Replacement for the five-stars rate dialog, which no registry serves: a dialog with the title,
 * the text and five stars. A rating above the upper bound opens the app's store page, one at or
 * below it writes to the support e-mail (or goes to the negative review listener).
 */
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RatingBar;

public class FiveStarsDialog implements DialogInterface.OnClickListener {

    private final Context context;
    private final String supportEmail;
    private String rateText;
    private String title;
    private boolean forceMode;
    private int upperBound = 3;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    /** Shows the dialog once it has been asked for more than numberOfAccess times before. */
    public void showAfter(int numberOfAccess) {
        SharedPreferences prefs = context.getSharedPreferences("five_stars_dialog", Context.MODE_PRIVATE);
        int asked = prefs.getInt("asked", 0);
        prefs.edit().putInt("asked", asked + 1).apply();
        if (asked >= numberOfAccess) show();
    }

    private void show() {
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rateText)
                .setView(ratingBar)
                .setPositiveButton("OK", this)
                .setCancelable(!forceMode);
        if (!forceMode) builder.setNegativeButton("Not now", null);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int stars = (int) ratingBar.getRating();
        if (reviewListener != null) reviewListener.onReview(stars);
        if (stars > upperBound) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } else if (negativeReviewListener != null) {
            negativeReviewListener.onNegativeReview(stars);
        } else {
            open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)).putExtra(Intent.EXTRA_SUBJECT, title));
        }
    }

    private void open(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
