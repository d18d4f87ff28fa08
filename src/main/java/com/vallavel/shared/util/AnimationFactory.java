/*
 * Builds a 750 ms vertical slide between two absolute y offsets. The view stays at the end
 * position after the animation finishes.
 */
package com.vallavel.shared.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
	public static TranslateAnimation slide(float currentPadding, float newPadding) {
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, currentPadding,
				Animation.ABSOLUTE, newPadding);
		animation.setDuration(750);
		animation.setFillAfter(true);
		return animation;
	}
}
