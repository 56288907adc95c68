/*
 * Draws a centered row of dot drawables with one dot shown using the selected drawable, for a page
 * or step indicator. The drawables and the gap between dots come from XML attributes, falling back
 * to built-in dot drawables and 10dp of spacing. Each setter stores its value and invalidates, and
 * onDraw measures the row from the drawables' intrinsic sizes before placing the dots left to
 * right.
 */
package valdalia.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valdalia.R;

public class IDDotLineView extends View {
	int dotCount = 0;
	int selectedDot = -1;
	int betweenSpace;
	Drawable selectedDrawable;
	Drawable unselectedDrawable;

	public IDDotLineView(Context context) {
		super(context);
	}

	public IDDotLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IDDotLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read once here and the array is recycled after the last read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IDDotLineView);

		Drawable selectedDrawable = a.getDrawable(R.styleable.IDDotLineView_selectedDrawable);
		if (selectedDrawable != null) {
			this.selectedDrawable = selectedDrawable;
		} else {
			this.selectedDrawable = context.getResources().getDrawable(R.drawable.dot_selected);
		}

		Drawable unselectedDrawable = a.getDrawable(R.styleable.IDDotLineView_unselectedDrawable);
		if (unselectedDrawable != null) {
			this.unselectedDrawable = unselectedDrawable;
		} else {
			this.unselectedDrawable = context.getResources().getDrawable(R.drawable.dot_unselected);
		}

		//default spacing is 10dp in system display metrics
		betweenSpace = (int) a.getDimension(R.styleable.IDDotLineView_betweenSpace, Resources.getSystem().getDisplayMetrics().density * 10f);
		a.recycle();

		// The layout editor shows five dots with the second selected, so previews are not empty.
		if (isInEditMode()) {
			dotCount = 5;
			selectedDot = 1;
		}
	}

	public void setBetweenSpace(int space) {
		betweenSpace = space;
		invalidate();
	}

	public void setDotCount(int count) {
		dotCount = count;
		invalidate();
	}

	public void setSelectedDot(int position) {
		selectedDot = position;
		invalidate();
	}

	public int getSelectedDot() {
		return selectedDot;
	}

	public void setSelectedDrawable(Drawable selectedDrawable) {
		this.selectedDrawable = selectedDrawable;
		invalidate();
	}

	public void setUnselectedDrawable(Drawable unselectedDrawable) {
		this.unselectedDrawable = unselectedDrawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = 0;
		int height = 0;
		int selectedWidth = 0;
		int selectedHeight = 0;

		selectedWidth = selectedDrawable.getIntrinsicWidth();
		selectedHeight = selectedDrawable.getIntrinsicHeight();
		width = unselectedDrawable.getIntrinsicWidth();
		height = unselectedDrawable.getIntrinsicHeight();

		// Measures the row: 4 dots 10 pixels wide with 8 pixel gaps give 40 + 24 = 64, and a 16
		// pixel selected dot changes that to 70, so in a 200 pixel view the row starts at 65.
		int totalWidth = (width * dotCount) + (betweenSpace * (dotCount - 1));
		// A selection outside the dot range leaves all dots unselected and the width unadjusted.
		if (selectedDot >= 0 && selectedDot < dotCount) {
			//replace one unselected width with the selected width
			totalWidth -= width;
			totalWidth += selectedWidth;
		}

		int top = (getHeight() - height) / 2;
		// Each drawable is vertically centered on its own height, so a larger selected dot stays
		// aligned with the others.
		int selectedTop = (getHeight() - selectedHeight) / 2;
		int left = (getWidth() - totalWidth) / 2;

		Drawable drawable = null;
		for (int i = 0; i < dotCount; i++) {
			if (i == selectedDot) {
				drawable = selectedDrawable;
				drawable.setBounds(left, selectedTop, left + selectedWidth, selectedTop + selectedHeight);
				drawable.draw(canvas);
				left += selectedWidth;
			} else {
				drawable = unselectedDrawable;
				drawable.setBounds(left, top, left + width, top + height);
				drawable.draw(canvas);
				left += width;
			}
			// The gap is added after every dot, including the last, which does not affect dots
			// already drawn.
			left += betweenSpace;
		}
	}
}
