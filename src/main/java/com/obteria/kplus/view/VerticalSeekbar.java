/*
 * Turns a horizontal SeekBar upright: it swaps width and height when measuring and sizing, then
 * rotates the canvas before the normal drawing. The stock touch handling would read the wrong
 * axis, so touches are handled here instead. The Y coordinate is mapped to progress, with the top
 * giving the maximum. The registered listener is told when tracking starts and stops.
 */
package com.obteria.kplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged bottom to top (the player's volume bar).
 */
public class VerticalSeekbar extends SeekBar {

    /**
     * Kept here because onTouchEvent calls the start and stop callbacks itself.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekbar(Context context) {
        super(context);
    }

    public VerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track for the swapped size, which matches the rotated
        // drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with swapped specs, then swaps the result back so the view takes the tall
        // shape.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees about the origin moves the drawing above the view. Shifting by
        // the height brings the bar back inside the bounds, with its start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** Sets the progress and moves the thumb to it (the rotated bar does not do it by itself). */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // Every event is consumed while the bar is enabled. Cancel included, it leaves the
        // progress unchanged and sends no stop callback.
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        if (height > 0) {
            // Inverts Y: with max 100 and height 200, a touch at y=50 gives 100 - 25 = 75. Touches
            // above or below the view give values that the clamp keeps within 0..max.
            int progress = getMax() - (int) (getMax() * event.getY() / height);
            setProgressAndThumb(Math.max(0, Math.min(getMax(), progress)));
        }
    }
}
