/* Replacement for the five-stars dialog's NegativeReviewListener, which no registry serves. */
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {

    void onNegativeReview(int stars);
}
