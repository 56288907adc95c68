/*
 * Checks that IDAnimation builds an AnimationSet whose shared duration, interpolator and repeat
 * override each animation's own values, and that a shared repeat also applies when the set holds a
 * single animation.
 */
package valdalia.helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppRunner;

@RunWith(AppRunner.class)
public class IDAnimationTest {

	@Test
	public void sharedValuesApplyToEveryAnimationOfTheSet() {
		Animation animation = new IDAnimation()
				.addAlpha(0, 1).withDuration(1000)
				.addTranslate(0, 100, 0, 0).withDelay(50)
				.setSharedDuration(200)
				.setSharedInterpolator(new LinearInterpolator())
				.setSharedRepeat(2, IDAnimation.REVERSE)
				.getAnimation();
		AnimationSet set = (AnimationSet) animation;
		assertEquals(2, set.getAnimations().size());
		// The shared duration 200 replaces the alpha's own 1000.
		assertEquals(200, set.getAnimations().get(0).getDuration());
		assertEquals(2, set.getRepeatCount());

		set.initialize(100, 100, 100, 100);
		set.setStartTime(0);
		Transformation t = new Transformation();
		// At 150 ms with linear timing and duration 200, alpha is 150/200 = 0.75, and the
		// translate, delayed 50 ms, is at (150-50)/200 = half of 100, which is 50 px on X.
		set.getTransformation(150, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		assertEquals(0.75f, t.getAlpha(), 0.01f);
		assertEquals(50f, values[Matrix.MTRANS_X], 0.5f);
	}

	@Test
	public void aSingleSharedRepeatIsApplied() {
		Animation set = new IDAnimation().addAlpha(0, 1).setSharedRepeat(1, IDAnimation.REVERSE).getAnimation();
		assertEquals(1, set.getRepeatCount());
		assertEquals(Animation.REVERSE, set.getRepeatMode());
	}
}
