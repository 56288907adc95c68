package valdalia.views.graph;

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

import java.util.ArrayList;

/**
 * Draws a Path given in graph units, scaled so the extents fill the view, with y increasing
 * upwards.
 */
public class IDGraphView extends View {

	//MARK: Parameters

	//MARK: Paths

	//The path that should be drawn in "real" co-ordinates; i.e. a graph from 0 to 1 on both axes is a unit square
	//Transform this using the scaleMatrix to draw to the screen
	protected Path realPath = new Path();

	//The path that will draw on the canvas, derived from the realPath and scaleMatix
	Path drawPath = new Path();

	//MARK: Paint

	//The paint to use to draw
	protected Paint drawPaint = new Paint();

	//MARK: Extents

	//The minimum and maximum values for the axes
	float minX = 0, maxX = 1,
		minY = 0, maxY = 1;

	//MARK: Matrix

	//The matrix used to transform from "real" co-ordinates (as passed in using setPath()) to "graph" co-ordinates, into drawPath
	protected Matrix scaleMatrix = new Matrix();

	//MARK: Delegates
	//MARK: Drawing

	public interface DrawDelegate {
		public void afterDraw(Canvas canvas);
		public void beforeDraw(Canvas canvas);
	}

	//MARK: Drawing

	DrawDelegate delegate;

	//MARK: Graph

	ArrayList<IDGraphBars> graphDelegates = new ArrayList<>();

	//MARK: Init

	public IDGraphView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public IDGraphView(Context context) {
		super(context);
	}

	public IDGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		//In the layout editor, show a simple path (diagonal line)
		if (isInEditMode()) {
			realPath.moveTo(minX, minY);
			realPath.lineTo(maxX, maxY);
		}

		//Initialize

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IDGraphView);

		// paintStyle is an ordinal into Paint.Style.values(), so it must be in range. It defaults
		// to STROKE.
		drawPaint.setStyle(Paint.Style.values()[array.getInt(R.styleable.IDGraphView_paintStyle, Paint.Style.STROKE.ordinal())]);
		// The default is 3dp converted to pixels with the system density.
		drawPaint.setStrokeWidth(array.getDimension(R.styleable.IDGraphView_paintWidth, 3 * Resources.getSystem().getDisplayMetrics().density));
		drawPaint.setColor(array.getColor(R.styleable.IDGraphView_paintColor, Color.DKGRAY));

		minX = array.getFloat(R.styleable.IDGraphView_minX, 0);
		maxX = array.getFloat(R.styleable.IDGraphView_maxX, 1);

		minY = array.getFloat(R.styleable.IDGraphView_minY, 0);
		maxY = array.getFloat(R.styleable.IDGraphView_maxY, 1);
		array.recycle();

		setLayerType(LAYER_TYPE_SOFTWARE, null); //i.e. no hardware acceleration for this view
	}

	//MARK: Accessors
	//MARK: Paint

	public Paint.Style getPaintStyle() {
		return drawPaint.getStyle();
	}

	public void setPaintStyle(Paint.Style style) {
		if (style != drawPaint.getStyle()) {
			drawPaint.setStyle(style);

			invalidate();
			updateDelegates();
		}
	}

	public float getPaintWidth() {
		return drawPaint.getStrokeWidth();
	}

	public void setPaintWidth(float width) {
		if (drawPaint.getStrokeWidth() != width) {
			drawPaint.setStrokeWidth(width);

			invalidate();
			updateDelegates();
		}
	}

	public int getPaintColor() {
		return drawPaint.getColor();
	}

	public void setPaintColor(int color) {
		if (drawPaint.getColor() != color) {
			drawPaint.setColor(color);

			invalidate();
			updateDelegates();
		}
	}

	//MARK: Extents

	public float getMinX() {
		return minX;
	}

	public void setMinX(float minX) {
		// The extent and paint setters only redraw and notify bar views when the value actually
		// changes.
		if (minX != this.minX) {
			this.minX = minX;

			invalidate();
			updateDelegates();
		}
	}

	public float getMaxX() {
		return maxX;
	}

	public void setMaxX(float maxX) {
		if (maxX != this.maxX) {
			this.maxX = maxX;

			invalidate();
			updateDelegates();
		}
	}

	public float getMinY() {
		return minY;
	}

	public void setMinY(float minY) {
		if (minY != this.minY) {
			this.minY = minY;

			invalidate();
			updateDelegates();
		}
	}

	public float getMaxY() {
		return maxY;
	}

	public void setMaxY(float maxY) {
		if (maxY != this.maxY) {
			this.maxY = maxY;

			invalidate();
			updateDelegates();
		}
	}

	//MARK: Points

	public PointF getGraphPoint(PointF realPoint) {
		float[]	points = {realPoint.x, realPoint.y};

		// Uses the matrix from the last onDraw. Before the first draw the matrix is identity.
		scaleMatrix.mapPoints(points);

		return new PointF(points[0], points[1]);
	}

	public PointF getRealPoint(PointF graphPoint) {
		float[] points = {graphPoint.x, graphPoint.y};

		Matrix invertedMatrix = new Matrix();

		// If the matrix cannot be inverted, for example because of a zero-size view,
		// invertedMatrix stays identity and the point comes back unchanged.
		scaleMatrix.invert(invertedMatrix);

		invertedMatrix.mapPoints(points);

		return new PointF(points[0], points[1]);
	}

	//MARK: Path

	public void setPath(Path path) {
		// Keeps the caller's Path object itself, so later edits to it show on the next draw. null
		// draws nothing.
		realPath = path;

		invalidate();
	}

	//MARK: Internal
	//MARK: Updating

	private void updateDelegates()
	{
		for (IDGraphBars d : graphDelegates) {
			d.update(this);
		}
	}

	//MARK: Adding delegates

	public void addDelegate(IDGraphBars delegate)
	{
		// Duplicates are ignored. Adding does not call update(), so a bar view first gets this
		// graph on the next paint or extent change.
		if (graphDelegates.contains(delegate) == false) {
			graphDelegates.add(delegate);
		}
	}

	//MARK: Drawing

	public void setDrawDelegate(DrawDelegate delegate) {
		this.delegate = delegate;
	}

	protected void onDraw(Canvas canvas) {

		//Find the scale required for x and y

		scaleMatrix.reset();

		// Rebuilt on every draw. With width 200, minX 0 and maxX 10, scaleX is 20. Extents must
		// differ or the scale is infinite.
		float scaleX = getWidth() / (maxX - minX);
		float scaleY = getHeight() / (maxY - minY);

		scaleMatrix.preScale(scaleX, -scaleY);					//Scale the graph to fit the view; use -scaleY to reflect the axis

		// The result is screenX = (x - minX) * scaleX and screenY = (maxY - y) * scaleY. With
		// height 100 and Y from 0 to 1, y=1 maps to 0 (the top) and y=0 maps to 100.
		scaleMatrix.postTranslate(-minX * scaleX, maxY * scaleY); //Move it back after the scaling transformation has been applied

		//Add this to the draw path

		drawPath.reset();

		if (realPath != null) {
			drawPath.addPath(realPath, scaleMatrix);
		}

		//Draw

		if (delegate != null) delegate.beforeDraw(canvas);

		canvas.drawPath(drawPath, drawPaint);

		if (delegate != null) delegate.afterDraw(canvas);
	}
}
