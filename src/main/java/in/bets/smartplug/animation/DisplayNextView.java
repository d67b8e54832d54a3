package in.bets.smartplug.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Listens to the first half of a flip (the visible face turning edge-on). At its end it shows the
 * other face and turns that one in from edge-on to flat.
 */
public class DisplayNextView implements Animation.AnimationListener {
	private final boolean isFirstView;
	private final View front;
	private final View back;

	/**
	 * @param isFirstView true when front is the face showing now
	 */
	public DisplayNextView(boolean isFirstView, View front, View back) {
		this.isFirstView = isFirstView;
		this.front = front;
		this.back = back;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posted, so the faces are swapped after this end callback has returned rather than inside
		// it.
		front.post(new Runnable() {
			@Override
			public void run() {
				// When isFirstView is true, front hides and back turns in from -90 to 0 degrees.
				// When it is false, front turns in from 90 to 0.
				View hide = isFirstView ? front : back;
				View show = isFirstView ? back : front;
				// the other face was gone, so the turned one gives the size
				Flip3dAnimation rotation = new Flip3dAnimation(isFirstView ? -90 : 90, 0,
						hide.getWidth() / 2.0f, hide.getHeight() / 2.0f);
				// the turned face keeps its edge-on fill unless cleared
				hide.clearAnimation();
				hide.setVisibility(View.GONE);
				show.setVisibility(View.VISIBLE);
				// The turn-in takes 500 ms. Fill-after keeps the shown face flat once the turn
				// ends.
				rotation.setDuration(500);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				show.startAnimation(rotation);
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
