/*
 * A ViewAnimator limited to two children: a shows child 0 with the first pair of animations and b
 * shows child 1 with the second pair. Each switch ends in one onSwitchComplete callback, made from
 * onAnimationEnd when the in-animation runs or at once when it does not. A call for the child
 * already shown does nothing and calls no listener.
 */
package com.fsck.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

/** Switches between two children with a separate pair of animations for each direction. */
public class ViewSwitcher extends ViewAnimator implements Animation.AnimationListener {
    private Animation firstInAnimation;
    private Animation firstOutAnimation;
    private Animation secondInAnimation;
    private Animation secondOutAnimation;
    private a_2 listener;
    private boolean animateFirstView = true;
    private boolean switched;

    public interface a_2 {
        void onSwitchComplete(int displayedChild);
    }

    public ViewSwitcher(Context context) {
        super(context);
    }

    public ViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        show(0, firstInAnimation, firstOutAnimation);
    }

    public void b() {
        show(1, secondInAnimation, secondOutAnimation);
    }

    private void show(int child, Animation in, Animation out) {
        if (getDisplayedChild() == child) {
            return;
        }
        // ViewAnimator skips the animation on its first switch unless animateFirstView is set.
        boolean animated = in != null && (switched || animateFirstView);
        // Set after it is read, so only the very first switch can skip its animation. For example,
        // with animateFirstView false the first call gives animated false and the listener fires
        // at once, while each later call with an in-animation waits for that animation to end.
        switched = true;
        if (animated) {
            // Only the in-animation reports back, so the callback comes once per switch.
            in.setAnimationListener(this);
        }
        setInAnimation(in);
        setOutAnimation(out);
        setDisplayedChild(child);
        if (!animated) {
            onSwitchComplete();
        }
    }

    @Override
    public void setAnimateFirstView(boolean animate) {
        super.setAnimateFirstView(animate);
        // Kept here so that show can tell whether the first switch animates.
        animateFirstView = animate;
    }

    private void onSwitchComplete() {
        if (listener != null) {
            listener.onSwitchComplete(getDisplayedChild());
        }
    }

    public void setFirstInAnimation(Animation animation) { firstInAnimation = animation; }
    public void setFirstOutAnimation(Animation animation) { firstOutAnimation = animation; }
    public void setSecondInAnimation(Animation animation) { secondInAnimation = animation; }
    public void setSecondOutAnimation(Animation animation) { secondOutAnimation = animation; }
    public void setOnSwitchCompleteListener(a_2 listener) { this.listener = listener; }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        onSwitchComplete();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
