/*
 * Draws a horizontal row of dot indicators, one per item up to total, and marks the dot at index
 * selected with a separate paint or bitmap. The row is centered in the view: each dot owns a cell
 * of width by height pixels, and onDraw lays the cells side by side starting from the centered
 * left edge. Callers set the cell size and paints or colors first, then change total and selected,
 * which trigger a redraw.
 */
package valdalia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@Deprecated
public class DotLine extends View {

	Paint paintSelect;
	Paint paintNormal;	
	
	//Bitmaps
	Bitmap imageSelect;
	Bitmap imageNormal;
	
	float width;
	float height;
	float radius;
	
	int total = 0;
	int selected = -1;
	
	public DotLine(Context context) {
		super(context);
		paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public DotLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public DotLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * A position outside 0 to total - 1, such as the initial -1, leaves every dot drawn with the
	 * normal paint.
	 */
	public void setSelected(int position) {
		this.selected = position;
		
		invalidate();
		postInvalidate();
	}
	
	public void setTotal(int total) {
		this.total = total;
		
		invalidate();
		postInvalidate();
	}
	
	/**
	 * Sizes are in pixels and do not trigger a redraw, so they show on the next draw.
	 */
	public void setIndividualSize(int width, int height, int radius) {
		this.width = width;
		this.height = height;
		this.radius = radius;
	}
	
	public void setPaints(Paint normal, Paint select) {
		this.paintNormal = normal;
		this.paintSelect = select;
	}

	/**
	 * Colors go onto the paints held at the time, so calling setPaints afterwards discards them.
	 */
	public void setColors(int normalRes, int selectRes) {
		paintNormal.setColor(getContext().getResources().getColor(normalRes));
		paintSelect.setColor(getContext().getResources().getColor(selectRes));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		
		// Centers the row: with total 5, cells 20 wide and a 200 pixel view, the row is 100 wide
		// and starts at x = 50.
		float x = (total * width);
		x = (getWidth() - x) / 2f;
		
		float y = (getHeight() - height) / 2f;
		
		// Bitmaps are used only when both are set; otherwise circles are drawn.
		boolean useImages = (imageNormal != null && imageSelect != null);
		
		for (int i = 0; i < total; i++) {
			if (useImages) {
				canvas.drawBitmap(i == selected ? imageSelect : imageNormal, x + (width * i), y, paintNormal);
			} else {
				// Each circle sits at the center of its cell, so cell i is centered at x + width *
				// i + width / 2.
				canvas.drawCircle(x + (width / 2f) + (width * i), y + (height / 2f), radius, i == selected ? paintSelect : paintNormal);
			}
		}
	}
}
