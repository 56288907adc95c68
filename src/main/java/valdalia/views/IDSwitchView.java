/*
 * Draws a two-state toggle from two TransitionDrawable objects: a background that cross-fades
 * between its on and off images, and a knob that both cross-fades and slides between the ends of
 * the padded area. The constructor reads the images, their tint colors and the animation length
 * from styled attributes, and onSizeChanged positions both drawables. A checked-state change
 * starts both fades and stamps animationStart. Each onDraw then derives the knob's x from the
 * elapsed time until the duration has passed. The fading drawables call invalidateDrawable, which
 * keeps redraws coming while the animation runs.
 */
package valdalia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.valdalia.R;

public class IDSwitchView extends CompoundButton implements Drawable.Callback{

	/**
	 * Length in milliseconds; the constructor replaces it with the animationDuration attribute,
	 * which also defaults to 200.
	 */
	int animationDuration = 200;
	/**
	 * nothing is an empty 1x1 bitmap, used for any image attribute left unset.
	 */
	Drawable switchOn, switchOff, bgOn, bgOff, nothing;
	int switchOnColor, switchOffColor, bgOnColor, bgOffColor;
	TransitionDrawable switchDrawable;
	TransitionDrawable bgDrawable;
	/**
	 * Zero means no slide is running; otherwise it holds the wall-clock time of the last
	 * checked-state change.
	 */
	long animationStart = 0;
	/**
	 * Knob bounds: top and bottom come from updateBounds, while onDraw changes only left and right
	 * during a slide.
	 */
	Rect switchRect = new Rect();
	
	public IDSwitchView(Context context) {
		this(context, null);
		
	}

	public IDSwitchView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		
	}

	public IDSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IDSwitchView);
		nothing = new BitmapDrawable(context.getResources(),Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		switchOn = ta.getDrawable(R.styleable.IDSwitchView_onSwitch);
		switchOff = ta.getDrawable(R.styleable.IDSwitchView_offSwitch);
		bgOn = ta.getDrawable(R.styleable.IDSwitchView_onBackground);
		bgOff = ta.getDrawable(R.styleable.IDSwitchView_offBackground);
		switchOnColor = ta.getColor(R.styleable.IDSwitchView_onSwitchColor, Color.WHITE);
		switchOffColor = ta.getColor(R.styleable.IDSwitchView_offSwitchColor, Color.WHITE);
		bgOnColor = ta.getColor(R.styleable.IDSwitchView_onBackgroundColor, Color.WHITE);
		bgOffColor = ta.getColor(R.styleable.IDSwitchView_offBackgroundColor, Color.WHITE);
		animationDuration = ta.getInt(R.styleable.IDSwitchView_animationDuration, 200);
		ta.recycle();
		// An unset image becomes the empty bitmap, so the transitions and color filters never act
		// on null.
		switchOn = switchOn == null ? nothing : switchOn;
		switchOff = switchOff == null ? nothing : switchOff;
		bgOn = bgOn == null ? nothing : bgOn;
		bgOff = bgOff == null ? nothing : bgOff;
		// Layer 0 is the on image and layer 1 the off image, so startTransition fades toward off
		// and reverseTransition fades back toward on.
		switchDrawable = new TransitionDrawable(new Drawable[] { switchOn, switchOff });
		bgDrawable = new TransitionDrawable(new Drawable[] { bgOn, bgOff });
		// With this view as callback, each animation frame's invalidation reaches
		// invalidateDrawable.
		switchDrawable.setCallback(this);
		bgDrawable.setCallback(this);
		switchDrawable.setCrossFadeEnabled(true);
		bgDrawable.setCrossFadeEnabled(true);
		// Layers start on layer 0, the on images, so only an unchecked switch needs moving; the
		// draws go to a throwaway 1x1 canvas so nothing reaches the screen.
		if (!isChecked()) {
			// Jump straight to the "off" layers without animating
			Canvas c = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			switchDrawable.startTransition(0);
			bgDrawable.startTransition(0);
			switchDrawable.draw(c);
			bgDrawable.draw(c);
		}
		// Clicks then reach CompoundButton, which toggles the state through setChecked.
		setClickable(true);
		update();
	}

	/**
	 * MULTIPLY tinting means the default white leaves an image unchanged; the layers are replaced
	 * only when they no longer hold the current image fields.
	 */
	private void update(){
		switchOn.setColorFilter(switchOnColor, PorterDuff.Mode.MULTIPLY);
		switchOff.setColorFilter(switchOffColor, PorterDuff.Mode.MULTIPLY);
		bgOn.setColorFilter(bgOnColor, PorterDuff.Mode.MULTIPLY);
		bgOff.setColorFilter(bgOffColor, PorterDuff.Mode.MULTIPLY);
		if(switchDrawable.getDrawable(0) != switchOn || switchDrawable.getDrawable(1) != switchOff){
			switchDrawable.setDrawableByLayerId(switchDrawable.getId(0), switchOn);
			switchDrawable.setDrawableByLayerId(switchDrawable.getId(1), switchOff);
		}
		if(bgDrawable.getDrawable(0) != bgOn || bgDrawable.getDrawable(1) != bgOff){
			bgDrawable.setDrawableByLayerId(bgDrawable.getId(0), bgOn);
			bgDrawable.setDrawableByLayerId(bgDrawable.getId(1), bgOff);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is drawn first so the knob appears over it.
		bgDrawable.draw(canvas);
		// Knob bounds are recomputed only while a slide runs; otherwise the bounds set by
		// updateBounds are reused.
		if(animationStart != 0){
			if(animationStart+animationDuration > System.currentTimeMillis()){
				// Progress runs from 0 to 1. With 100 px width, no padding, a 40 px knob and 100
				// ms of a 200 ms slide to checked, progress 0.5 gives left 60*0.5 = 30 and right
				// 70; unchecking uses 1 - progress so the knob moves leftward.
				float progress = (float)(System.currentTimeMillis()-animationStart)/animationDuration;
				switchRect.left = (int)(getPaddingLeft()+(getWidth()-getPaddingLeft()-getPaddingRight()-switchDrawable.getIntrinsicWidth())*(isChecked() ? progress : (1-progress)));
				switchRect.right = (switchRect.left+switchDrawable.getIntrinsicWidth());
			}else{
				// Once the duration has passed the slide ends and the knob snaps to its final end.
				animationStart = 0;
				switchRect.left = getPaddingLeft()+(getWidth()-getPaddingLeft()-getPaddingRight()-switchDrawable.getIntrinsicWidth())*(isChecked() ? 1 : 0);
				switchRect.right = (switchRect.left+switchDrawable.getIntrinsicWidth());
			}
			switchDrawable.setBounds(switchRect);
		}
		switchDrawable.draw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The desired size is the background's intrinsic size plus padding, and the modes below
		// apply the usual EXACTLY, AT_MOST and UNSPECIFIED rules.
		int desiredWidth = bgDrawable.getIntrinsicWidth()+getPaddingLeft()+getPaddingRight(); 
		int desiredHeight = bgDrawable.getIntrinsicHeight()+getPaddingTop()+getPaddingBottom();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width, height;
		if(widthMode == MeasureSpec.EXACTLY)
			width = widthSize;
		else if(widthMode == MeasureSpec.AT_MOST)
			width = Math.min(desiredWidth, widthSize);
		else
			width = desiredWidth;
		if(heightMode == MeasureSpec.EXACTLY)
			height = heightSize;
		else if(heightMode == MeasureSpec.AT_MOST)
			height = Math.min(desiredHeight, heightSize);
		else
			height = desiredHeight;
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateBounds(w, h);
		update();
	}
	
	private void updateBounds(int w, int h){
		// The background fills the area inside the padding.
		bgDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w-getPaddingRight(), h-getPaddingBottom());
		// The knob sits at the right end when checked and at the left otherwise, centered
		// vertically: a 50 px tall view with no padding and a 30 px knob gets top 10.
		switchRect = new Rect(getPaddingLeft()+(isChecked() ? w-getPaddingLeft()-getPaddingRight()-switchDrawable.getIntrinsicWidth() : 0), getPaddingTop()+(h-getPaddingTop()-getPaddingBottom()-switchDrawable.getIntrinsicHeight())/2, 0, 0);
		switchRect.right = switchRect.left+switchDrawable.getIntrinsicWidth();
		switchRect.bottom = switchRect.top+switchDrawable.getIntrinsicHeight();
		switchDrawable.setBounds(switchRect);
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		invalidate();
	}
	
	@Override
	public void setChecked(boolean checked) {
		boolean wasChecked = isChecked();
		super.setChecked(checked);
		
		// CompoundButton's constructor can call setChecked before switchDrawable is set, hence the
		// null check; setting the same state again starts no animation.
		if(switchDrawable != null && wasChecked != isChecked()) {
			// onDraw reads this stamp to place the knob.
			animationStart = System.currentTimeMillis();
			if (!isChecked()) {
				switchDrawable.startTransition(animationDuration);
				bgDrawable.startTransition(animationDuration);
			} else {
				switchDrawable.reverseTransition(animationDuration);
				bgDrawable.reverseTransition(animationDuration);
			}
			invalidate();
		}
	}
	
}
