/*
 * Spins its image a full turn each second about its centre, without end, whenever it is set
 * VISIBLE, and clears the animation when set to anything else.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/** An image that turns while it is shown, as a loading sign. */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call starts a new animation that replaces any running one, so the spin
        // restarts from 0 degrees.
        if (visibility == VISIBLE) {
            // The pivot is half the view's own width and height, so the image turns about its
            // centre.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            startAnimation(rotate);
        } else {
            stopAni();
        }
    }

    public void stopAni() {
        clearAnimation();
    }
}
