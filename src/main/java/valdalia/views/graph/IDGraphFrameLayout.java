/*
 * Lays out a graph with up to four edge strips, such as axis labels, taken from the leftLayout,
 * bottomLayout, rightLayout and topLayout attributes and placed along the sides of the view. The
 * constructor inflates each edge strip and pads it from the inset attributes. onMeasure first
 * measures normally, then setChildInsets uses the measured size to give each strip fixed layout
 * params and to give every other child margins equal to the four insets, and finally measures
 * again. The inset setters only request a new layout, so the params are rebuilt on the next
 * measure.
 */
package valdalia.views.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdalia.R;

public class IDGraphFrameLayout extends FrameLayout {

	//MARK: Parameters

	//MARK: Views
	View[] insideViews = new View[4];

	//MARK: Insets

	int insetTop, insetRight, insetBottom, insetLeft;
	/**
	 * Added to each strip's thickness and used as that strip's padding on the side facing the
	 * graph.
	 */
	int insetPadding;

	//MARK: Positions

	public static final int LEFT = 0;
	public static final int BOTTOM = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 3;

	//MARK: Init

	public IDGraphFrameLayout(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public IDGraphFrameLayout(Context context) {
		super(context);
	}

	public IDGraphFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

		//Initialize

		TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.IDGraphFrameLayout);

		// getLayout also adds each inflated view as a child, so the strips are added before the
		// edit-mode graph below.
		insideViews[LEFT] = getLayout(context, array, R.styleable.IDGraphFrameLayout_leftLayout);
		insideViews[BOTTOM] = getLayout(context, array, R.styleable.IDGraphFrameLayout_bottomLayout);
		insideViews[RIGHT] = getLayout(context, array, R.styleable.IDGraphFrameLayout_rightLayout);
		insideViews[TOP] = getLayout(context, array, R.styleable.IDGraphFrameLayout_topLayout);

		insetLeft = (int) array.getDimension(R.styleable.IDGraphFrameLayout_leftInset, 0);
		insetBottom = (int) array.getDimension(R.styleable.IDGraphFrameLayout_bottomInset, 0);
		insetRight = (int) array.getDimension(R.styleable.IDGraphFrameLayout_rightInset, 0);
		insetTop = (int) array.getDimension(R.styleable.IDGraphFrameLayout_topInset, 0);

		insetPadding = (int) array.getDimension(R.styleable.IDGraphFrameLayout_paddingInset, 0);
		array.recycle();

		// Each strip is padded along its length by the opposite insets, so its content lines up
		// with the inset graph area. For example, LEFT gets insetTop and insetBottom.
		for (int i = 0; i < insideViews.length; i++) {
			if (insideViews[i] != null) {

				switch (i) {
					case LEFT:
						insideViews[i].setPadding(0, insetTop, insetPadding, insetBottom);
						break;
					case BOTTOM:
						insideViews[i].setPadding(insetLeft, insetPadding, insetRight, 0);
						break;
					case RIGHT:
						insideViews[i].setPadding(insetPadding, insetTop, 0, insetBottom);
						break;
					case TOP:
						insideViews[i].setPadding(insetLeft, 0, insetRight, insetPadding);
						break;
				}
			}
		}

		// A ViewGroup skips its own drawing unless this flag is cleared.
		setWillNotDraw(false);

		// Gives the layout editor a sample graph with the same attributes to show.
		if (isInEditMode()) {
			addView(new IDGraphView(context, attributeSet, defStyle));
		}
	}

	//MARK: Accessors
	//MARK: Insets

	public int getInsetTop() {
		return insetTop;
	}

	public void setInsetTop(int pTop) {
		this.insetTop = pTop;

		this.requestLayout();
	}

	public int getInsetRight() {
		return insetRight;
	}

	public void setInsetRight(int pRight) {
		this.insetRight = pRight;

		this.requestLayout();
	}

	public int getInsetBottom() {
		return insetBottom;
	}

	public void setInsetBottom(int pBottom) {
		this.insetBottom = pBottom;

		this.requestLayout();
	}

	public int getInsetLeft() {
		return insetLeft;
	}

	public void setInsetLeft(int pLeft) {
		this.insetLeft = pLeft;

		this.requestLayout();
	}

	//MARK: Internal
	//MARK: Initialization

	private View getLayout(Context context, TypedArray array, int index) {
		// -1 is the fallback for an unset attribute, which yields null and adds no child.
		int id = array.getResourceId(index, -1);

		if (id != -1) {
			View newView = View.inflate(context, id, null);
			if (newView instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) newView;
				viewGroup.setClipToPadding(false);
			}
			// These MATCH_PARENT params are temporary; setChildInsets replaces them on every
			// measure.
			addView(newView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return newView;
		}

		return null;
	}

	//MARK: Insets

	void setChildInsets(int width, int height) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			boolean found = false;
			LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

			for (int n = 0; n < insideViews.length; n++) {
				if (child == insideViews[n]) { //Should only ever be one of these
					found = true;

					switch (n) {
						case LEFT:
							// The width and right margin always add up to the full width. For
							// example, with width 400, insetLeft 40 and insetPadding 8, the strip
							// is 48 wide with a right margin of 352.
							layoutParams = new LayoutParams(insetLeft + insetPadding, height);
							layoutParams.setMargins(0, 0, width - insetLeft - insetPadding, 0);
							break;
						case BOTTOM:
							layoutParams = new LayoutParams(width, insetBottom + insetPadding);
							layoutParams.setMargins(0, height - insetBottom - insetPadding, 0, 0);
							break;
						case RIGHT:
							layoutParams = new LayoutParams(insetRight + insetPadding, height);
							layoutParams.setMargins(width - insetRight - insetPadding, 0, 0, 0);
							break;
						case TOP:
							layoutParams = new LayoutParams(width, insetTop + insetPadding);
							layoutParams.setMargins(0, 0, 0, height - insetTop - insetPadding);
							break;
					}

					insideViews[n].setLayoutParams(layoutParams);
					insideViews[n].requestLayout();
					break;
				}
			}

			// Margins leave out insetPadding, so each strip overlaps the graph by insetPadding,
			// which its padding on that side takes up.
			if (!found) {
				layoutParams.setMargins(insetLeft, insetTop, insetRight, insetBottom);
			}

		}
	}

	//MARK: Overrides

	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);

		// Must follow super.onMeasure, because it relies on the measured size. The children are
		// then measured again with the params it set.
		setChildInsets(getMeasuredWidth(), getMeasuredHeight());
		super.onMeasure(widthSpec, heightSpec);
	}
}
