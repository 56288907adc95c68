/*
 * Collects individual view animations in a list and combines them into one AnimationSet. Each add
 * method creates an animation, appends it and remembers it as the last one; the with methods
 * change only that last animation, and they do so right away. The setShared methods only store
 * values. getAnimation applies those stored values to the set and to every child when it builds
 * the set, so they override earlier per-animation settings. fadeView is a static shortcut that
 * builds a single fade, starts it and toggles the view's visibility.
 */
package valdalia.helpers;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

/**
 * Builder for combining several animations into one AnimationSet
 */
public class IDAnimation {

    /**
     * Copies of the Animation repeat constants, so callers of withRepeat and setSharedRepeat need
     * not import Animation.
     */
    public static int INFINITE = Animation.INFINITE;
    public static int RESTART = Animation.RESTART;
    public static int REVERSE = Animation.REVERSE;

    /**
     * Attached only to the built set, so it reports the start and end of the whole combination
     * rather than of each child.
     */
    private Animation.AnimationListener sharedListener  = null;
    private Interpolator                sharedInterpolator = null;
    /**
     * The fill fields use three states: -1 means unset, 0 means false and 1 means true. A boolean
     * field could not mark "unset", and only set values are applied in getAnimation.
     */
    private int                         sharedFillAfter = -1;
    private int                         sharedFillBefore = -1;
    /**
     * -1 means unset; setSharedDuration(0) counts as set and overrides every child's duration with
     * 0.
     */
    private long                        sharedDuration = -1;
    private long                        sharedStartTime = -1;
    /**
     * 0 (no repeat, Animation's own default) doubles as the unset marker.
     */
    private int                         sharedRepeatCount = 0;
    /**
     * Read only when sharedRepeatCount is nonzero, and setSharedRepeat always writes both fields
     * together.
     */
    private int                         sharedRepeatMode = -1;

    /**
     * Children are added to the set in insertion order.
     */
    private ArrayList<Animation> animations = new ArrayList<>();
    /**
     * The target of every with method. It stays null until the first add call, so with calls made
     * before any add do nothing.
     */
    private Animation lastAnimation    = null;

    /**
     * Empty bodies let a subclass override only the callbacks it needs, as fadeView does.
     */
    public abstract static class IDAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    
    public static Animation fadeView(final View view, int inDuration, final boolean fadein)
    {
        // Fading in goes from alpha 0 to 1 and fading out from 1 to 0. withDuration here targets
        // the single alpha animation just added.
        IDAnimation noteAnimation = new IDAnimation().addAlpha(fadein ? 0 : 1, fadein ? 1 : 0).withDuration(inDuration);
        IDAnimationListener alphaListener = new IDAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding happens only at the end of a fade-out, and showing at the start of a
                // fade-in, so the fade itself stays visible both ways.
                if (!fadein) view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationStart(Animation animation) {
                if (fadein) view.setVisibility(View.VISIBLE);
            }};
        noteAnimation.setSharedAnimationListener(alphaListener);
        Animation animation = noteAnimation.getAnimation();
        
        // Starts immediately; the same animation is returned so the caller can cancel it or
        // inspect it.
        view.startAnimation(animation);
        
        return animation;
    }

    /**
     * @return the animation to be applied to view
     */
    public Animation getAnimation() {
        // Passing true makes the set share its interpolator with its children, which replaces any
        // interpolator set through withInterpolator. With no shared interpolator, each child keeps
        // its own.
        AnimationSet animationSet = new AnimationSet(sharedInterpolator != null);
        if (sharedInterpolator != null) animationSet.setInterpolator(sharedInterpolator);
        if (sharedListener != null) animationSet.setAnimationListener(sharedListener);
        // The count starts at 0, so reaching here means setSharedRepeat ran and set the mode along
        // with it.
        if (sharedRepeatCount != 0) {
            animationSet.setRepeatCount(sharedRepeatCount);
            animationSet.setRepeatMode(sharedRepeatMode);
        }
        // Fill flags are set on the set itself and again on every child in the loop below.
        if (sharedFillAfter >= 0) animationSet.setFillAfter(sharedFillAfter == 1);
        if (sharedFillBefore >= 0) animationSet.setFillBefore(sharedFillBefore == 1);
        // The shared overrides change the child objects themselves, so those changes stay on the
        // children after the build.
        for (Animation animation : animations) {
            // Only override if sharedDuration is set..
            if (sharedDuration >= 0) animation.setDuration(sharedDuration);
            if (sharedFillAfter >= 0) animation.setFillAfter(sharedFillAfter == 1);
            if (sharedFillBefore >= 0) animation.setFillBefore(sharedFillBefore == 1);
            if (sharedStartTime >= 0) animation.setStartTime(sharedStartTime);
            animationSet.addAnimation(animation);
        }
        return animationSet;
    }

    public IDAnimation setSharedInterpolator(Interpolator sharedInterpolator) {
        this.sharedInterpolator = sharedInterpolator;
        return this;
    }

    /**
     * A count of 0 leaves repeating off in getAnimation, whatever the mode. For example,
     * setSharedRepeat(INFINITE, REVERSE) stores -1, which is nonzero, so both values are applied.
     */
    public IDAnimation setSharedRepeat(int repeatCount, int repeatMode) {
        this.sharedRepeatCount = repeatCount;
        this.sharedRepeatMode = repeatMode;
        return this;
    }

    /**
     * Applied to all added animations when the animation is built
     */
    public IDAnimation setSharedDuration(long sharedDuration) {
        // Applied at build time, so it wins over withDuration. For example,
        // addAlpha(0,1).withDuration(200).setSharedDuration(500) gives the alpha a duration of
        // 500.
        this.sharedDuration = sharedDuration;
        return this;
    }

    public IDAnimation setSharedFillAfter(boolean sharedFillAfter) {
        // Stored as 1 or 0, which also marks the value as set.
        this.sharedFillAfter = sharedFillAfter ? 1 : 0;
        return this;
    }

    public IDAnimation setSharedFillBefore(boolean sharedFillBefore) {
        this.sharedFillBefore = sharedFillBefore ? 1 : 0;
        return this;
    }

    public IDAnimation setSharedAnimationListener(Animation.AnimationListener sharedListener) {
        this.sharedListener = sharedListener;
        return this;
    }

    public IDAnimation addAlpha(float fromAlpha, float toAlpha) {
        lastAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        animations.add(lastAnimation);
        return this;
    }

    public IDAnimation addTranslate(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        lastAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animations.add(lastAnimation);
        return this;
    }

    public IDAnimation addRotate(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        lastAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animations.add(lastAnimation);
        return this;
    }

    public IDAnimation addScale(float fromX, float toX, float fromY, float toY) {
        lastAnimation = new ScaleAnimation(fromX, toX, fromY, toY);
        animations.add(lastAnimation);
        return this;
    }

    /**
     * withXxx-methods only apply to the last added animation
     * withDelay sets the start offset of that animation
     */
    public IDAnimation withDelay(long startTime) {
        // The offset is in milliseconds and delays only this child. For example,
        // addAlpha(0,1).withDelay(300).addTranslate(...) starts the translate at once and the
        // alpha after 300 ms.
        if (lastAnimation != null) lastAnimation.setStartOffset(startTime);
        return this;
    }

    /**
     * withXxx-methods only apply to the last added animation
     */
    public IDAnimation withDuration(long duration) {
        if (lastAnimation != null) lastAnimation.setDuration(duration);
        return this;
    }

    /**
     * withXxx-methods only apply to the last added animation
     */
    public IDAnimation withInterpolator(Interpolator interpolator) {
        // Has no effect once setSharedInterpolator is given a value, because the built set then
        // shares its own interpolator.
        if (lastAnimation != null) lastAnimation.setInterpolator(interpolator);
        return this;
    }

    /**
     * withXxx-methods only apply to the last added animation
     */
    public IDAnimation withFillAfter(boolean fillAfter) {
        // A later setSharedFillAfter overrides this value when getAnimation runs.
        if (lastAnimation != null) lastAnimation.setFillAfter(fillAfter);
        return this;
    }

    /**
     * withXxx-methods only apply to the last added animation
     */
    public IDAnimation withFillBefore(boolean fillBefore) {
        if (lastAnimation != null) lastAnimation.setFillBefore(fillBefore);
        return this;
    }

    /**
     * withXxx-methods only apply to the last added animation
     * @param count number of repeats (INFINITE or integer)
     * @param mode either REVERSE or RESTART
     */
    public IDAnimation withRepeat(int count, int mode) {
        if (lastAnimation != null) {
            // The count is the number of extra plays. For example, withRepeat(2, REVERSE) plays
            // forward, back, forward.
            lastAnimation.setRepeatCount(count);
            lastAnimation.setRepeatMode(mode);
        }
        return this;
    }

    /**
     * withXxx-methods only apply to the last added animation
     */
    public IDAnimation withAnimationListener(Animation.AnimationListener listener) {
        // Fires for this child only, unlike the shared listener, which is set on the whole set.
        if (lastAnimation != null) lastAnimation.setAnimationListener(listener);
        return this;
    }

}
