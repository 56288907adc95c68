package valdalia.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.valdalia.R;

/**
 * Draws a path given in data units. It is scaled so that minX..maxX spans the width and minY..maxY
 * spans the height, with Y growing upward.
 */
@SuppressWarnings("unused")
public class IDGraphView extends View {

    /**
     * beforeDraw draws under the curve and afterDraw draws over it, both on the same canvas.
     */
    public interface DrawDelegate {
        void beforeDraw(Canvas canvas);
        void afterDraw(Canvas canvas);

    }
    /**
     * The path that will be used to draw
     */
    Path realPath = new Path();

    /**
     * A copy of the real path that will be
     * updated whenever the axes change
     */
    Path drawPath = new Path();

    /**
     * The paint used to draw the curve
     */
    Paint drawPaint = new Paint();

    /**
     * Defines the range of X values
     * for the view
     */
    float minX = 0;
    float maxX = 1;

    /**
     * Defines the range of Y values
     * for the view
     */
    float minY = 0;
    float maxY = 1;

    /**
     * Used to remap the x,y values to the
     * paths
     */
    Matrix scaleMatrix = new Matrix();

    DrawDelegate delegate;

    @SuppressWarnings("unused")
    public IDGraphView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public IDGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IDGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This runs before the attributes are read, so the sample line always goes from the field
        // defaults (0,0) to (1,1).
        if (isInEditMode()) {
            realPath.moveTo(minX, minY);
            realPath.lineTo(maxX, maxY);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IDGraphView);

        // The attribute is an index into Paint.Style.values(). The default 1 is STROKE, and an
        // index outside 0..2 throws.
        drawPaint.setStyle(Paint.Style.values()[array.getInt(R.styleable.IDGraphView_paintStyle, 1)]);

        // The default width is 3dp, for example 6px at density 2.
        drawPaint.setStrokeWidth(array.getDimension(R.styleable.IDGraphView_paintWidth, 3 * Resources.getSystem().getDisplayMetrics().density));
        drawPaint.setColor(array.getColor(R.styleable.IDGraphView_paintColor, Color.DKGRAY));

        minX = array.getFloat(R.styleable.IDGraphView_minX, 0);
        maxX = array.getFloat(R.styleable.IDGraphView_maxX, 1);

        minY = array.getFloat(R.styleable.IDGraphView_minY, 0);
        maxY = array.getFloat(R.styleable.IDGraphView_maxY, 1);
        array.recycle();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public Paint.Style getPaintStyle() {
        return drawPaint.getStyle();
    }

    public void setPaintStyle(Paint.Style style) {
        drawPaint.setStyle(style);
        invalidate();
    }

    public float getPaintWidth() {
        return drawPaint.getStrokeWidth();
    }

    public void setPaintWidth(float paintWidth) {
        drawPaint.setStrokeWidth(paintWidth);
        invalidate();
    }

    public int getPaintColor() {
        return drawPaint.getColor();
    }

    public void setPaintColor(int paintColor) {
        drawPaint.setColor(paintColor);
        invalidate();
    }

    public float getMinX() {
        return minX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
        invalidate();
    }

    public float getMaxX() {
        return maxX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
        invalidate();
    }

    public float getMinY() {
        return minY;
    }

    public void setMinY(float minY) {
        this.minY = minY;
        invalidate();
    }

    public float getMaxY() {
        return maxY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
        invalidate();
    }

    /**
     * Maps a point through the scale matrix
     * computed from the current bounds on
     * the last draw
     *
     * @param p the point to map
     * @return the mapped point
     */
    public PointF getGraphPoint(PointF p) {
        // Before the first draw the matrix is identity, so points come back unchanged.
        float[] points = new float[]{p.x, p.y};
        scaleMatrix.mapPoints(points);
        return new PointF(points[0], points[1]);
    }

    /**
     * Sets the path to draw
     * @param path the path to draw
     */
    public void setPath(Path path) {
        // The path is kept by reference and rescaled on every draw. A null path draws nothing.
        realPath = path;
        invalidate();
    }

    public void setDrawDelegate(DrawDelegate delegate) {
        this.delegate = delegate;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //update the scale matrix
        scaleMatrix.reset();
        // Equal min and max divide by zero and give an infinite float scale.
        float scaleX = getWidth() / (maxX - minX);
        float scaleY = getHeight() / (maxY - minY);

        // The net mapping is ((x - minX) * scaleX, (maxY - y) * scaleY). With height 200 and a Y
        // range of 0..1, y = 0.25 lands at 150px and maxY at the top edge.
        scaleMatrix.preScale(scaleX, -scaleY);
        scaleMatrix.postTranslate(-minX * scaleX, maxY * scaleY);

        //create a new path using the axis and draw it
        drawPath.reset();
        if (realPath != null) {
            drawPath.addPath(realPath, scaleMatrix);
        }

        if(delegate != null) delegate.beforeDraw(canvas);
        canvas.drawPath(drawPath, drawPaint);
        if(delegate != null) delegate.afterDraw(canvas);

    }


}
