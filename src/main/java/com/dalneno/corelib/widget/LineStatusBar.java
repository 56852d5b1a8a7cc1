/*
 * Draws a thin bar in one of two forms: a static fill of a given fraction or a looping pulse.
 * showStaticProgress runs a 2-second animator whose start and end callbacks switch the static fill
 * on and off, and while it is on it takes precedence in onDraw. showAutoProgess runs two 400 ms
 * animators, repeated 50 times, that widen a centred bar from 30% to full width and fade its
 * alpha. endAutoProgress resets the pulse and stops it being drawn.
 */
package com.dalneno.corelib.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class LineStatusBar extends View {

    Paint paint = new Paint();
    /**
     * Fraction of the width filled while the static state is START, so 0.5 fills the left half.
     */
    float staticProgress = 0f;
    int staticColor = Color.parseColor("#fa3b5d");
    int autoProgressColor = Color.parseColor("#8e8e8e");

    public LineStatusBar(Context context) {
        super(context);
        init();
    }

    public LineStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    private float colorProgress = 0f;
    private float widthProgress = 0f;
    /**
     * The values are zeroed and the state set to END, so onDraw stops drawing the pulse. The
     * animators are left running, but with their listeners removed their ticks no longer change
     * colorProgress or widthProgress.
     */
    public void endAutoProgress(){
        colorProgress = 0f;
        widthProgress = 0f;
        invalidate();
        autoProgressState = ProgressState.END;
        if(null != autoColorAnimator){
            autoColorAnimator.setRepeatCount(1);
            autoColorAnimator.removeAllUpdateListeners();
        }
        if(null != autoWidthAnimator){
            autoWidthAnimator.setRepeatCount(1);
            autoWidthAnimator.removeAllUpdateListeners();
        }
    }
    private ValueAnimator autoColorAnimator;
    private ValueAnimator autoWidthAnimator;
    private ValueAnimator staticWidthAnimator;
    private ProgressState autoProgressState = ProgressState.END;
    private ProgressState staticState = ProgressState.END;
    public void showAutoProgess(){
        // A pulse already running is kept as it is. Otherwise any earlier animators are detached
        // through endAutoProgress before new ones are made.
        if(autoProgressState == ProgressState.START)return;
        endAutoProgress();
        autoProgressState = ProgressState.START;

        // The 0 to 0 range does not matter, because FadeEvaluator ignores it and returns its own
        // start value of 1. The value stays at 1 until the interpolated fraction passes 0.7, then
        // falls linearly to 0. For example a fraction of 0.85 gives 1 × (1 - 0.15 / 0.3) = 0.5.
        autoColorAnimator = ValueAnimator.ofFloat(0f,0f);
        autoColorAnimator.setDuration(400);
        autoColorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        FadeEvaluator fadeEvaluator = new FadeEvaluator(1f);
        autoColorAnimator.setEvaluator(fadeEvaluator);
        autoColorAnimator.setRepeatMode(ValueAnimator.RESTART);
        autoColorAnimator.setRepeatCount(50);
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                colorProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        };
        // Only this listener invalidates. The width listener just stores its value, and both
        // animators share the same duration, so each redraw picks up the current width.
        autoColorAnimator.addUpdateListener(listener);

        autoWidthAnimator = ValueAnimator.ofFloat(0.3f,1.f);
        autoWidthAnimator.setDuration(400);
        autoWidthAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        autoWidthAnimator.setRepeatMode(ValueAnimator.RESTART);
        autoWidthAnimator.setRepeatCount(50);
        autoWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                widthProgress = (float) animation.getAnimatedValue();
            }
        });

        // Both are started together with equal duration and repeat settings, so each fade ends as
        // the bar reaches full width.
        autoWidthAnimator.start();
        autoColorAnimator.start();
    }
    public void showStaticProgress(float progress){
        staticProgress = progress;
        if(null != staticWidthAnimator){
            staticWidthAnimator.removeAllUpdateListeners();
            staticWidthAnimator.end();
        }
        staticWidthAnimator = ValueAnimator.ofFloat(0.f,1.f);
        staticWidthAnimator.setDuration(2000);
        staticWidthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                staticState = ProgressState.START;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                staticState = ProgressState.END;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        staticWidthAnimator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The static fill wins whenever both states are START.
        if(staticState == ProgressState.START){
            paint.setColor(staticColor);
            canvas.drawRect(0,0,getWidth() * staticProgress,getHeight(),paint);
        }else if(autoProgressState == ProgressState.START) {
            paint.setColor(autoProgressColor);
            int additionAlpha = 1;
            // setAlpha replaces the alpha from setColor. A colorProgress of 0.5 gives alpha 127.
            paint.setAlpha((int) (255.f * colorProgress * additionAlpha));
            // Centres the bar. For a width of 200 and widthProgress 0.3, the offset is (200 - 60)
            // / 2 = 70, so the bar spans 70 to 130.
            int leftRightOffset = (getWidth() - (int) ((float) getWidth() * widthProgress)) / 2;
            canvas.drawRect(leftRightOffset, 0, getWidth() - leftRightOffset, getHeight(), paint);
        }
    }

    /**
     * Evaluator that ignores the animator's start and end values and uses the start value passed
     * to its constructor.
     */
    public class FadeEvaluator implements TypeEvaluator{
        float startValue;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return fadeValue(fraction,(Float)startValue,(Float)endValue);
        }

        public FadeEvaluator(float startValue){
            this.startValue = startValue;
        }

        public Float fadeValue(float fraction,Float start,Float end) {
            if(fraction <= 0.7){
                return startValue;
            }
            //0.7 -> 1.0
            return startValue * (1 - ((fraction - 0.7f)/0.3f));
        }
    }

    enum ProgressState{
        END,START;
    }
}
