package valdalia.views.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws value labels along one axis of an attached IDGraphView, each centred where its value lies
 * between that graph's min and max on the chosen axis.
 */
public class IDGraphBars extends View {

	//MARK: Parameters

	//MARK: Overall

	final int HORIZONTAL = 1;
	final int VERTICAL = 2;

	/**
	 * Only HORIZONTAL draws labels in draw(); VERTICAL is only used to read the Y extents.
	 */
	int orientation = HORIZONTAL;

	IDGraphView graphView;

	//MARK: Modes

	final int MODE_VALUES = 1;
	final int MODE_COUNT = 2;
	final int MODE_DIFFERENCE = 3;

	int mode;

	//MARK: Values mode

	float[] values;

	//MARK: Count / difference mode

	int count;
	float startValue;
	float difference;

	//MARK: Layout

	String format;
	Formatter formatter;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	//MARK: Init

	public IDGraphBars(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public IDGraphBars(Context context) {
		super(context);
	}

	public IDGraphBars(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	//MARK: Modes

	public void setModeValues(float[] values)
	{
		mode = MODE_VALUES;

		this.values = values;
	}

	public void setModeCount(int count)
	{
		mode = MODE_COUNT;

		this.count = count;
	}

	public void setModeDifference(float startValue, float difference)
	{
		mode = MODE_DIFFERENCE;

		this.startValue = startValue;
		this.difference = difference;
	}

	//MARK: Layout
	//MARK: Systems

	public void setFormat(String format)
	{
		// Format and formatter clear each other, so at most one of them is ever set.
		formatter = null;
		this.format = format;

		invalidate();
	}

	public void setFormatter(Formatter formatter)
	{
		this.formatter = formatter;
		format = null;

		invalidate();
	}

	//MARK: Orientation

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;

		invalidate();
	}

	//MARK: Internal
	//MARK: Updating

	public void update(IDGraphView graphView)
	{
		this.graphView = graphView;
		invalidate();
	}

	//MARK: Drawing

	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		//Nothing to draw against until a graph has been attached via update()
		if (graphView == null) {
			return;
		}

		float min = (orientation == HORIZONTAL) ? graphView.getMinX() : graphView.getMinY();
		float max = (orientation == HORIZONTAL) ? graphView.getMaxX() : graphView.getMaxY();

		if (orientation == HORIZONTAL) {
			switch (mode) {
				case MODE_VALUES:
					for (float value : values) {
						drawLabel(canvas, value, min, max);
					}
					break;
				// Splits the axis range into count equal steps, e.g. min 0, max 10, count 4 gives
				// difference 2.5. count must be non-zero.
				case MODE_COUNT:
					startValue = min;
					difference = (max - min) / count;
				// MODE_COUNT falls through here on purpose so both modes share the stepping below.
				case MODE_DIFFERENCE:
					// Jumps forward by whole steps only, truncating, so startValue lands on the
					// last step at or below min, e.g. start 1, min 10, difference 4 gives 1 + 2*4
					// = 9. The field itself is overwritten.
					if (startValue < min) {
						startValue += ((int)((min - startValue) / difference)) * difference;
					}

					// max is inclusive. A step that is not positive (min equal to max, or a zero
					// difference) draws nothing.
					for (float i = startValue; i <= max && difference > 0; i += difference) {
						drawLabel(canvas, i, min, max);
					}
					break;
			}
		}
	}

	private void drawLabel(Canvas canvas, float value, float min, float max)
	{
		String text = (formatter != null) ? formatter.format(value) : (format != null) ? String.format(format, value) : String.valueOf(value);
		float x = getPaddingLeft() + (value - min) / (max - min) * (getWidth() - getPaddingLeft() - getPaddingRight());

		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, x, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}

	//MARK: Interfaces
	//MARK: Formatter

	public interface Formatter {
		public String format(float value);
	}
}
