/*
 * Builds ready-to-start view animations for the UI, each with a linear interpolator and a fixed
 * duration. The list-item factories either fade an item to half opacity or slide it sideways, the
 * wait animation spins a view without end, and the alpha factory adds a caller-supplied listener
 * so callers can react when the fade ends.
 */
package cmsp.fbphotos.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimTool {

	public static Animation getItemAnimation() {
		Animation alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setDuration(500);
		return alphaAnimation;
	}

	/**
	 * Slides horizontally by length pixels over 300 ms, and fill-after keeps the view at its end
	 * offset once finished.
	 */
	public static Animation getItemAnimation(int length, float durationMillis) {
		Animation translateAnimation = new TranslateAnimation(0, length, 0, 0);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}
	
	public static Animation getWaitAnimation() {
		// Pivots at half the view's own width and height, so the view spins around its centre.
		Animation waitAnimation = new RotateAnimation(0.0f, 360.0f,
		Animation.RELATIVE_TO_SELF, 0.5f,
		Animation.RELATIVE_TO_SELF,	0.5f);
		waitAnimation.setInterpolator(new LinearInterpolator());// 匀速
		waitAnimation.setRepeatCount(Animation.INFINITE);// 設置重複次數
		waitAnimation.setDuration(3000);// 3秒轉一圈
		return waitAnimation;
	}
	
	/**
	 * Fades over one second, and the listener is attached before return so it sees start and end
	 * events.
	 */
	public static Animation getAlphaAnimation(float fromAlpha,float toAlpha, Animation.AnimationListener listener){
		Animation al = new AlphaAnimation(fromAlpha, toAlpha);  
		al.setInterpolator(new LinearInterpolator());
		al.setDuration(1000);
		al.setAnimationListener(listener);
	    return al;
	}
}
