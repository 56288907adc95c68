/*
 * A ViewPager whose dragging can be switched off, and which can loop through an IDSwipeViewAdapter
 * in continuous mode. It reports each newly settled item index to the adapter's onEnterView. In
 * continuous mode the adapter repeats the items CONTINUOUS_MODULUS times. Scrolling then jumps
 * back into the second copy when the pager rests in the first copy or goes into the last one.
 */
package valdalia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valdalia.R;

@SuppressWarnings("unused")
public class IDSwipeView extends ViewPager {

    IDSwipeViewAdapter swipeAdapter;
    /**
     * Starts at -1 so that the first scroll always reports a page.
     */
    int currentItem = -1;
    boolean swipeable = true;
    boolean continuous = false;

    public IDSwipeView(Context context) {
        super(context);
    }

    public IDSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IDSwipeView);
        // Only this constructor reads the attribute; the one-argument constructor leaves
        // continuous false.
        continuous = array.getBoolean(R.styleable.IDSwipeView_continuous, false);
        array.recycle();
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter instanceof IDSwipeViewAdapter) {
            swipeAdapter = (IDSwipeViewAdapter) adapter;
            // The flag is copied into the adapter only here, so continuous must be set before the
            // adapter is attached.
            swipeAdapter.continuous = continuous;
        } else {
            swipeAdapter = null;
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (swipeAdapter != null) {
            if (continuous) {
                // For example, with 5 items, count 505 and count/101 is 5. A rest at 3 jumps to 3
                // % 5 + 5 = 8, and position 502 jumps to 7, with no report on this pass.
                if ((positionOffset == 0 && position < swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS) ||
                        position > swipeAdapter.getCount() - swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS) {
                    //move to the correct continuous item
                    setCurrentItem((position % (swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS)) + swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS, false);
                    return;
                }
                if (swipeAdapter.getCount() != 0) {
                    // This turns the pager position into an item index; for example, 12 becomes 2
                    // with 5 items.
                    position = position % (swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS);
                }
            }

            if (swipeAdapter.getCount() == 0) return;

            //add or subtract by one if the scroll was more than halfway
            if (positionOffset > 0.5) {
                position++;
            } else if (positionOffset < -0.5f) {
                position--;
            }

            //account for looping
            if(continuous) {
                // This wraps the rounded index into range; with 5 items, 5 becomes 0.
                if(position < 0) {
                    position = swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS - 1;
                } else if (position < swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS) {
                    //Do nothing!
                } else {
                    position = 0;
                }
            }

            // Repeated scroll frames over the same page report only once.
            if (position != currentItem) {
                currentItem = position;
                swipeAdapter.onEnterView(currentItem, swipeAdapter.getItemAtPosition(currentItem));
            }
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Any nested ViewPager counts as scrollable, so horizontal drags over it are left to the
        // inner pager.
        if (v != this && v instanceof ViewPager) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swipeable is false, the event is not passed to ViewPager at all, so touches neither
        // scroll nor get intercepted.
        return swipeable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable && super.onInterceptTouchEvent(ev);
    }
}
