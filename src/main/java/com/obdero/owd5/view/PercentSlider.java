/*
 * A circular slider that shows a value from 0 to 1 as a filled wedge along a 290 degree arc with a
 * gap at the bottom, and lets the user drag a thumb along that arc. onSizeChanged builds the
 * paints, arc path, its PathMeasure and the mask from the view size; onDraw and onTouchEvent read
 * those fields, so both rely on a size having been set. Drag moves pass each new value through the
 * callback, which can refuse it, and lifting reports the last accepted value; setPercent and
 * thumbEnabled do nothing while a touch is in progress.
 */
package com.obdero.owd5.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.obdero.owd5.R;

import valdalia.IDMath;

/**
 * Custom View for showing and controlling floats between 0 and 1
 */
public class PercentSlider extends View {
    /**
     * Receives drag and lift events; null until setCallback.
     */
    PercentSliderCallback callback;
    Paint paint, backgroundPaint;

    Path path;
    PathMeasure pm;

    float percent = 0.5f;
    float radius, line;                          // calculated values
    float centerX, centerY;

    /**
     * Degrees, with 0 at three o'clock and growing clockwise on screen: the arc runs from 125
     * through the top to 415 (55), leaving a 70 degree gap centred on 90, the bottom; cutoffAngle
     * is half that gap.
     */
    final float centerAngle = 90, cutoffAngle = 35, startAngle = 125, sweepAngle = 290;
    /**
     * Track width in dp, scaled by density in onSizeChanged.
     */
    final int thumbWidth = 25;

    public PercentSlider(Context context) {
        super(context);
    }

    public PercentSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary_10));

        // calculate arc line width
        line = thumbWidth * getResources().getDisplayMetrics().density;
        // Extra inset of half a track width, truncated; at density 2 line is 50 and fix 25.
        int fix = (int)(line/2);

        // create arc
        path = new Path();
        path.arcTo(new RectF(fix + line/2, fix + line/2, w-line/2-fix, h-line/2-fix), startAngle, sweepAngle);

        // pathmeasure to progress along track
        pm = new PathMeasure(path, false);

        pathLength = pm.getLength();
        // Integer division, so odd sizes round the centre down.
        centerX = w / 2;
        centerY = h / 2;
        radius = w / 2 - line / 2;

        // Loaded once; later size changes keep the same drawable.
        if(mThumbDrawable == null) {
            mThumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_indicator, null);
        }

        // setup mask / border
        rectOuter = new RectF(fix, fix, w-fix, h-fix);
        mask = VectorDrawableCompat.create(getResources(), R.drawable.mask_circle, null);
        mask.setBounds(fix, fix, w-fix, h-fix);
        int color = ContextCompat.getColor(getContext(), R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(mask, color);
        } else {
            // Before Lollipop a colour filter is set on a mutated drawable, so the tint stays on
            // this instance.
            mask.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * True from a down event that hits the track until up, cancel or outside.
     */
    boolean touching = false;

    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed while the thumb is hidden.
        if(!thumbenabled) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                double r = Math.sqrt(Math.pow(event.getX() - centerX, 2) + Math.pow(event.getY() - centerY, 2));
                touching = Math.abs(radius - r) < line;
                return touching;

            case MotionEvent.ACTION_MOVE:
                double centralAngle = Math.atan2(event.getY() - centerY, event.getX() - centerX);

                // angle in degrees, measured from the bottom of the circle
                double mAngle = ((centralAngle / Math.PI / 2) - 0.25 + 2) * 360 % 360;

                // calculate percent
                float newPercent = (mAngle < cutoffAngle) ? 0 : ((mAngle > sweepAngle + cutoffAngle) ? 1 : (float)((mAngle - cutoffAngle) / sweepAngle));

                // never jump back!
                if (Math.abs(newPercent - percent) > 0.25f) return false;

                // if callback is false, drop event
                if(callback != null && callback.onChange(newPercent)) {
                    percent = newPercent;
                    invalidate();
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                touching = false;
                if (callback != null) {
                    // Reports the last accepted value, not where the finger lifted.
                    callback.onLift(percent);
                }
                return true;

            default:
                // Other actions redraw and report whether a drag is in progress.
                invalidate();
                return touching;
        }
    }

    float pathLength;
    RectF rectOuter;
    Drawable mThumbDrawable;
    /**
     * Reused by every onDraw to receive the thumb position from getPosTan.
     */
    float[] pos = new float[2];
    Drawable mask;

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background
        canvas.drawRect(rectOuter, backgroundPaint);

        // draw foreground
        if(percent > 0)
            canvas.drawArc(rectOuter, startAngle, percent * sweepAngle, true, paint);

        mask.draw(canvas);

        // draw thumb, if enabled
        if(thumbenabled) {
            // The thumb sits at a distance along the arc proportional to percent, so 0.5 puts it
            // at the top.
            pm.getPosTan(pathLength * percent, pos, null);

            int r = (int)(line * 1.4f);

            mThumbDrawable.setBounds(0, 0, 2*r, 2*r);

            // draw thumb
            canvas.save();
            canvas.translate(pos[0] - r, pos[1] - r);
            mThumbDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setCallback(PercentSliderCallback callback) {
        this.callback = callback;
    }

    public void setPercent(float percent) {
        // dont change from outside on user touch
        if (!touching) {
            this.percent = IDMath.between(percent, 0, 1).floatValue();
            invalidate();
        }
    }

    boolean thumbenabled = true;

    public void thumbEnabled(boolean enabled) {
        // dont change from outside on user touch
        if (!touching) {
            thumbenabled = enabled;
            invalidate();
        }
    }

    public interface PercentSliderCallback {
        boolean onChange(float percent);
        /**
         * Called on up, cancel or outside with the current value.
         */
        boolean onLift(float percent);
    }
}
