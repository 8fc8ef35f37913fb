/*
 * Draws a dark grey ring with a yellow arc over it whose sweep is progress/max of a full turn, and
 * turns touches into progress. onTouchEvent feeds down, move, up and cancel into updateOnTouch,
 * which maps the point to an angle, rounds it to a step, redraws and notifies the listener; the
 * start and stop tracking callbacks wrap each gesture.
 */
package galdabex.flashlight.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar: a full circle that starts at the top and runs clockwise. A touch or drag sets
 * the progress from its angle around the centre, from 0 at the top to max just before it.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private int max = 100;
    private int progress = 0;
    private OnSeekArcChangeListener listener;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 12 * getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        arcPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.rgb(255, 212, 0));
    }

    public void setMax(int max) {
        this.max = max;
        // Clamps progress when max shrinks so the arc does not sweep past a full turn.
        progress = Math.min(progress, max);
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth();
        // Insets by the whole stroke width; the stroke is centred on the oval, so this keeps it
        // inside the view with half a stroke to spare.
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas angles start at three o'clock and run clockwise, so -90 starts both arcs at the
        // top.
        canvas.drawArc(arcRect, -90, 360, false, arcPaint);
        // With max 100 and progress 25 the sweep is 90 degrees, a quarter turn.
        canvas.drawArc(arcRect, -90, 360f * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                updateOnTouch(event);
                // Returning true on ACTION_DOWN is what makes the view receive the move and up
                // events of the same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateOnTouch(event);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    private void updateOnTouch(MotionEvent event) {
        // Angle clockwise from the top, 0 up to (not including) 360.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) angle += 360;
        // With max 25, a touch at 359 degrees gives 24.93, which rounds to 25, so the last half
        // step before the top reads max.
        progress = (int) Math.round(angle / 360 * max);
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, true);
    }
}
