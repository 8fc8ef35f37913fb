/* Replacement for the five-stars dialog's ReviewListener, which no registry serves. */
package angtrim.com.fivestarslibrary;

public interface ReviewListener {

    void onReview(int stars);
}
