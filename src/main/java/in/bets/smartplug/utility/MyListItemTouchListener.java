/*
 * Turns a leftward swipe on a list row into an animation that slides the row's layout left,
 * judging only the down and release points. A static flag shared by all instances lets only one
 * row at a time be slid. moveItemToPosition clears that flag and slides a row back. Subclasses
 * supply the callback for disabled rows.
 */
package in.bets.smartplug.utility;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import in.bets.smartplug.ui.GetSchedulerList;

/**
 * Touch listener class implements onTouch() method to swipe any list item horizontally
 */
public abstract class MyListItemTouchListener implements View.OnTouchListener {
    float initialX;
    private static final String TAG = MyListItemTouchListener.class.getName();
    /**
     * Shared across every instance. Once it is true, releases on any row are ignored until
     * moveItemToPosition resets it.
     */
    public static boolean moveLeft = false;
    private Activity context;
    private int moveX = 0;
    private LinearLayout linearLayout;
    private boolean isDisabled;

    /**
     * The context must be a GetSchedulerList, because it is cast to read moveFactor as the slide
     * distance; any other activity throws ClassCastException.
     */
    public MyListItemTouchListener(Activity context, LinearLayout linearLayout, boolean isDisabled) {
        this.context = context;
        Point size = new Point();
        this.isDisabled = isDisabled;
        context.getWindowManager().getDefaultDisplay().getSize(size);
        moveX = ((GetSchedulerList)context).moveFactor;
        this.linearLayout = linearLayout;
    }

    public void setMoveItem(int moveX) {
        this.moveX = moveX;
    }

    abstract public void movedItemPosition(int position);
    abstract public void isItemDisabled(boolean disabled);

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // ACTION_MOVE is not handled, so the row does not follow the finger.
        switch (motionEvent.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                initialX = motionEvent.getX();
                // These calls use Log directly, so they are not gated by Logger.showLogs.
                Log.i(TAG, "Initial X: " + initialX);
                Log.d(TAG, "Action was DOWN");
                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveLeft == false) {
                    Log.d(TAG, "Action was UP");

                    float finalX = motionEvent.getX();

                    // Only a leftward release counts. Worked example: down at 300 and up at 240
                    // gives 60, which meets the 50-pixel threshold, so the row slides. Up at 270
                    // gives 30, and nothing happens.
                    if (initialX - finalX > 0) {
                        Log.d(TAG, "Right to Left swipe performed");
                        final float move = -moveX;
                        int X_abs = Math.abs((int) (initialX - finalX));
                        Log.e(TAG, "X_abs: " + X_abs);
                        if (X_abs >= 50) {

                            // Disabled rows are not moved; the subclass is told instead, and
                            // moveLeft stays false.
                            if (isDisabled) {
                                isItemDisabled(isDisabled);
                            } else {
                                Log.d("X=", finalX + "");
                                moveLeft = true;
                                // x() sets an absolute position, so the row's left edge moves to
                                // -moveX over 300 ms.
                                ViewPropertyAnimator animator = linearLayout.animate().x(move)
                                        .setInterpolator(new LinearInterpolator());
                                animator.setDuration(300);
                                animator.setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
        // Returning true consumes every event, so the view's own touch handling does not run.
        return true;
    }


    /**
     * Clears the shared flag so swipes work again, then slides the given layout to x over 100 ms.
     */
    public void moveItemToPosition(LinearLayout lyt, int x) {

        moveLeft = false;

        ViewPropertyAnimator animator = lyt.animate().x(x)
                .setInterpolator(new LinearInterpolator());
        animator.setDuration(100);
    }
}
