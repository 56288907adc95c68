/*
 * Draws up to four optional edge layouts, named in XML attributes, as strips along the left,
 * bottom, right and top sides, and keeps every other child inside those strips with margins equal
 * to the four insets. The constructor inflates the edge views, stores them in insideViews by side
 * index, and pads each one once. Every measure pass then calls setChildInsets between two
 * FrameLayout measure passes, so strip sizes and child margins follow the current size and insets.
 * In the layout editor an IDGraphView is added as a preview child.
 */
package valdalia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valdalia.R;

@SuppressWarnings("unused")
public class IDGraphFrameLayout extends FrameLayout {

    public static final int LEFT = 0;
    public static final int BOTTOM = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;

    /**
     * Indexed by LEFT, BOTTOM, RIGHT and TOP; an entry stays null when no layout was given for
     * that side.
     */
    View[] insideViews = new View[4];

    int insetLeft;
    int insetBottom;
    int insetRight;
    int insetTop;
    int insetPadding;

    public IDGraphFrameLayout(Context context) {
        super(context);
    }

    public IDGraphFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IDGraphFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Edge views are added here, during construction, so they come before any children
        // declared inside this layout in XML and draw beneath them.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IDGraphFrameLayout);

        insideViews[LEFT] = getLayout(context, array, R.styleable.IDGraphFrameLayout_leftLayout);
        insideViews[BOTTOM] = getLayout(context, array, R.styleable.IDGraphFrameLayout_bottomLayout);
        insideViews[RIGHT] = getLayout(context, array, R.styleable.IDGraphFrameLayout_rightLayout);
        insideViews[TOP] = getLayout(context, array, R.styleable.IDGraphFrameLayout_topLayout);

        // getDimension returns pixels; the int cast truncates, and an absent attribute gives 0.
        insetLeft = (int) array.getDimension(R.styleable.IDGraphFrameLayout_leftInset, 0);
        insetBottom = (int) array.getDimension(R.styleable.IDGraphFrameLayout_bottomInset, 0);
        insetRight = (int) array.getDimension(R.styleable.IDGraphFrameLayout_rightInset, 0);
        insetTop = (int) array.getDimension(R.styleable.IDGraphFrameLayout_topInset, 0);
        insetPadding = (int) array.getDimension(R.styleable.IDGraphFrameLayout_paddingInset, 0);
        array.recycle();


        // Each edge view gets zero padding on its outer edge, insetPadding on the edge facing the
        // content, and the neighbouring insets on the two remaining sides. For example, the left
        // view gets insetTop above, insetBottom below and insetPadding on its right. This padding
        // is set only here.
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

        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        if (isInEditMode()) {
            // The preview is not in insideViews, so setChildInsets gives it the inset margins like
            // any content child.
            addView(new IDGraphView(context, attrs, defStyleAttr));
        }
    }

    public int getInsetTop() {
        return insetTop;
    }

    public void setInsetTop(int top) {
        insetTop = top;
        // requestLayout leads to onMeasure, which applies the new inset through setChildInsets.
        requestLayout();
    }

    public int getInsetRight() {
        return insetRight;
    }

    public void setInsetRight(int right) {
        insetRight = right;
        requestLayout();
    }

    public int getInsetBottom() {
        return insetBottom;
    }

    public void setInsetBottom(int bottom) {
        insetBottom = bottom;
        requestLayout();
    }

    public int getInsetLeft() {
        return insetLeft;
    }

    public void setInsetLeft(int left) {
        insetLeft = left;
        requestLayout();
    }

    /**
     * A resource id of -1 means the attribute was absent, and nothing is added. Otherwise the
     * inflated view fills the parent, and a ViewGroup root stops clipping to its padding.
     */
    private View getLayout(Context context, TypedArray attrs, int attr) {
        int layoutId = attrs.getResourceId(attr, -1);
        if (layoutId != -1) {
            View view = inflate(context, layoutId, null);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToPadding(false);
            }
            addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return view;
        }
        return null;
    }

    /**
     * Each edge view is replaced by a strip of inset plus insetPadding, placed by margins on the
     * opposite side. For example, with width 1000, insetLeft 40 and insetPadding 10, the left view
     * is 50 wide, full height, with a right margin of 950. The bottom view is pushed down by a top
     * margin of height minus its strip. Any other child keeps its own params, with all four
     * margins set to the insets.
     */
    void setChildInsets(int width, int height) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Assumes every child carries FrameLayout.LayoutParams.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            boolean inline = false;
            for (int j = 0; j < insideViews.length; j++) {
                if (child == insideViews[j]) {
                    inline = true;
                    switch(j) {
                        case LEFT:
                            params = new LayoutParams(insetLeft + insetPadding, height);
                            params.setMargins(0, 0, width - insetLeft - insetPadding, 0);
                            break;
                        case BOTTOM:
                            params = new LayoutParams(width, insetBottom + insetPadding);
                            params.setMargins(0, height - insetBottom - insetPadding, 0, 0);
                            break;
                        case RIGHT:
                            params = new LayoutParams(insetRight + insetPadding, height);
                            params.setMargins(width - insetRight - insetPadding, 0, 0, 0);
                            break;
                        case TOP:
                            params = new LayoutParams(width, insetTop + insetPadding);
                            params.setMargins(0, 0, 0, height - insetTop - insetPadding);
                            break;
                    }

                    insideViews[j].setLayoutParams(params);
                    insideViews[j].requestLayout();
                    break;
                }
            }
            if (!inline) {
                // This mutates the child's existing params in place, which the second measure pass
                // in onMeasure reads.
                params.setMargins(insetLeft,insetTop, insetRight, insetBottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This uses the size that super.onMeasure just set, and the children are then measured
        // again with the params it set.
        setChildInsets(getMeasuredWidth(), getMeasuredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
