/*
 * Draws a circular seek bar and maps touches back to progress. onDraw turns progress/max into a
 * clockwise sweep from the top, and onTouchEvent turns a touch point into a value through
 * progressAt. Every change goes through setProgress(int, boolean), which clamps to 0..max, redraws
 * and tells the listener only when the value really changes. A gesture reports start on down and
 * stop on up or cancel, and the colour setters change the public paints and then redraw.
 */
package com.callevex.tubemusic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a circle. Progress runs clockwise from the top (0) round to the top again
 * (max); the pointer sits at the end of the progress arc.
 */
public class CircularSeekBar extends View {

    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    public final Paint circlePaint = newPaint(Paint.Style.STROKE, 0xFF8E8E8E);
    public final Paint progressPaint = newPaint(Paint.Style.STROKE, 0xFFFF1744);
    public final Paint pointerPaint = newPaint(Paint.Style.FILL, 0xFFDB002B);
    public final Paint haloPaint = newPaint(Paint.Style.FILL, 0x88FF1744);
    public final RectF arcRect = new RectF();
    /**
     * Scales the dp sizes used here: 4 dp strokes, a 12 dp inset and halo radius, and a 7 dp
     * pointer radius.
     */
    public final float density = getResources().getDisplayMetrics().density;
    public int max = 100;
    public int progress = 0;
    public OnSeekChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeWidth(4 * density);
    }

    private static Paint newPaint(Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        return paint;
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        invalidate();
    }

    /**
     * The low byte is the halo's alpha.
     */
    public void setPointerAlpha(int alpha) {
        // Calling setPointerHaloColor afterwards replaces this alpha with the new colour's own
        // alpha, so the order of the two calls matters.
        haloPaint.setAlpha(alpha & 0xFF);
        invalidate();
    }

    public void setMax(int max) {
        // Progress is clamped again against the new max, e.g. progress 80 with setMax(50) becomes
        // 50 and the listener hears it with fromUser false.
        this.max = max;
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    public final void setProgress(int value, boolean fromUser) {
        // Out-of-range values are pinned, e.g. 150 with max 100 gives 100 and -3 gives 0; a max of
        // 0 or below always gives 0.
        value = Math.max(0, Math.min(max, value));
        // Setting the current value again neither redraws nor calls the listener.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
        }
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius leaves 12 dp at the nearest edge so the halo fits in the view; e.g. a 200x300
        // px view at density 1 gives centre (100, 150) and r = 88.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 12 * density;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, circlePaint);
        // E.g. progress 25 of 100 sweeps 90 degrees; a max of 0 draws no arc instead of dividing
        // by zero.
        float sweep = max > 0 ? 360f * progress / max : 0;
        // Canvas angles start at three o'clock and run clockwise, so -90 starts the arc at the
        // top.
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep);
        // The pointer uses the same top-based clockwise angle: sin gives x and cos is subtracted
        // for y because screen y grows downward, e.g. a 90 degree sweep puts it at (cx + r, cy).
        float px = cx + (float) (r * Math.sin(angle)), py = cy - (float) (r * Math.cos(angle));
        // The halo is drawn first so the smaller pointer sits on top of it.
        canvas.drawCircle(px, py, 12 * density, haloPaint);
        canvas.drawCircle(px, py, 7 * density, pointerPaint);
    }

    /**
     * The progress at a touch point: its clockwise angle from the top, as a share of max.
     */
    public final int progressAt(float x, float y) {
        // atan2 of (dx, -dy) measures clockwise from the top: a point right of centre gives 90,
        // one left of centre gives -90, which the next step makes 270.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) {
            angle += 360;
        }
        // E.g. 270 degrees with max 100 gives 75; a touch just left of the top, at 359 degrees,
        // rounds to 100.
        return (int) Math.round(angle / 360 * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int value = progressAt(event.getX(), event.getY());
        // A down event takes the touched value as is; a later event that differs from progress by
        // more than half of max, e.g. progress 95 and value 2 with max 100, is pinned to 100.
        if (action == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        } else if (Math.abs(value - progress) > max / 2) {
            // A drag across the top stops at the end it came from instead of jumping round.
            value = progress > max / 2 ? max : 0;
        }
        // Cancel leaves progress where it was but still ends tracking below.
        if (action != MotionEvent.ACTION_CANCEL) {
            setProgress(value, true);
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        // Returning true claims the gesture, so the view goes on getting its move and up events.
        return true;
    }
}
