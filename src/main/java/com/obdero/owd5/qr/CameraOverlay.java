/*
 * Masks the camera image with a rounded square window, centred vertically and inset horizontally,
 * and strokes that window's border in the accent colour. onSizeChanged rebuilds both paths and the
 * paint from the new size, and draw clips the image to one path and then strokes the other, so
 * drawing relies on a size having been set.
 */
package com.obdero.owd5.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.obdero.owd5.R;

public class CameraOverlay extends AppCompatImageView {
    Paint paint = new Paint();
    Path clip = new Path();
    Path outline = new Path();

    public CameraOverlay(Context context) {
        super(context);
    }

    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int offset = getResources().getDimensionPixelSize(R.dimen.qr_camera_offset);
        // Vertical margin that centres a square of side width minus two offsets; for w 1000, h
        // 1600 and offset 100 the side is 800 and offy is 400, so the window spans y 400 to 1200.
        final int offy = (getHeight() - (getWidth()-2*offset)) / 2;

        // setup clip path
        clip = new Path();
        // Each corner arc sits in an offset-by-offset box, giving a corner radius of offset/2;
        // with forceMoveTo false each arc is joined to the previous point by a straight edge.
        float top = offy, bottom = offy+offset, left = offset, right = offset+offset;
        clip.arcTo(new RectF(left, top, right, bottom), -180, 90, false); // top-left
        top = offy;
        left = w-offset-offset;
        bottom = offy+offset;
        right = w-offset;
        clip.arcTo(new RectF(left, top, right, bottom), -90, 90, false); // top-right
        // switch bottom and top
        bottom = h-offy;
        top = h-offy-offset;
        clip.arcTo(new RectF(left, top, right, bottom), 0, 90, false); // bottom-right
        top = h-offy-offset;
        left = offset;
        bottom = h-offy;
        right = offset+offset;
        clip.arcTo(new RectF(left, top, right, bottom), 90, 90, false); // bottom-left

        // setup outline path
        outline = new Path(clip);
        outline.close();

        // add full screen
        clip.lineTo(offset, offy);
        clip.lineTo(0,0);
        clip.lineTo(0, h);
        clip.lineTo(w,h);
        clip.lineTo(w, 0);
        clip.lineTo(0, 0);
        clip.close();

        // add default values to painter
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Two density-independent pixels, converted to screen pixels.
        paint.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the clip to the image only; the outline is drawn afterwards so it
        // is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();

        canvas.drawPath(outline, paint);
    }
}
