/*
 * Custom like button that toggles between an unliked and a liked heart bitmap on click. Liking
 * runs an animation: a ring closes inward, a liked heart grows with overshoot, and six dots burst
 * outward and shrink. All geometry comes from the view width in onLayout, and the animators only
 * write the current fields. onDraw reads those fields and paints according to currentState, which
 * the final animator sets to UPVOTE when the heart finishes growing.
 */
package com.dalneno.videopaper.activity.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.dalneno.videopaper.sdk.R;

public class UpvoteView extends View implements View.OnClickListener {
    Paint paint;
    /**
     * UPVOTING means the like animation is running; clicks are ignored until the heart animator
     * ends and sets UPVOTE.
     */
    UpvoteState currentState = UpvoteState.UNUPVOTE;
    Bitmap upvoteHeart;
    Bitmap unUpovteHeart;
    int heartSize;
    int currentHeartSize;
    //中心圆
    int startInnerCircle;//起始半径
    int currentInnerCirle;
    //圆环
    int ringCoolor = Color.parseColor("#FD4666");
    int currentRingWidth;
    int startRingWidth;
    //跳动的点
    float dotSize;
    int dotRadius;
    int startDotDistance;
    int currentDotDistance;
    int dotMoveDistance;
    int dotCount=6;

    public UpvoteView(Context context) {
        super(context);
        // At this point the start values are still zero, so every current value becomes zero; real
        // sizes are filled in by initStartValue and resetValue from onLayout.
        currentInnerCirle=startInnerCircle;
        currentRingWidth=startRingWidth;
        startDotDistance=startInnerCircle-dotRadius;
        currentDotDistance=startDotDistance;
        dotSize=dotRadius;
        currentHeartSize=0;
        init();
    }

    public UpvoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentInnerCirle=startInnerCircle;
        currentRingWidth=startRingWidth;
        startDotDistance=startInnerCircle-dotRadius;
        currentDotDistance=startDotDistance;
        dotSize=dotRadius;
        currentHeartSize=0;
        init();
    }

    @Override
    public void onClick(View v) {
        // Clicks during the animation are dropped so a second animation cannot start over the
        // first and fight over the shared fields.
        if(currentState==UpvoteState.UPVOTING){
            return;
        }
        if(currentState==UpvoteState.UNUPVOTE){
            currentState=UpvoteState.UPVOTING;
            startUpVote();
        }else {
            currentState=UpvoteState.UNUPVOTE;
            invalidate();
        }


    }

    private void init(){
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FD4666"));
        upvoteHeart= BitmapFactory.decodeResource(getResources(),R.drawable.view_video_like_selected);
        unUpovteHeart=BitmapFactory.decodeResource(getResources(),R.drawable.view_video_like_unselect);
        setOnClickListener(this);
    }

    /**
     * Switches state immediately with no animation, for example to show an already-liked item.
     */
    public void setState(UpvoteState state){
        currentState=state;
        invalidate();
    }




    public void startUpVote(){
        resetValue();
        // The ring phase uses the default animator duration and does not invalidate itself;
        // redraws during it come from the dot animator, which starts at the same time and calls
        // invalidate on each frame.
        ValueAnimator stateOne=ValueAnimator.ofFloat(1.0f,0.0f);
        stateOne.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v=(float)animation.getAnimatedValue();
                // The radius grows by half of what the width loses, so the ring's outer edge stays
                // fixed while it closes in: with width 200, the ring starts 40 wide at radius 50,
                // and at v=0 it is 0 wide at radius 70, with the outer edge at 70 both times.
                float currentStateDelta = startRingWidth*(1 - v);
                currentRingWidth=(int)(startRingWidth -currentStateDelta);
                currentInnerCirle=(int)(startInnerCircle +currentStateDelta/2);
                Log.i("upvote","onAnimationUpdate:"+currentRingWidth+","+currentInnerCirle);
            }
        });
        ValueAnimator stateTwo=ValueAnimator.ofFloat(0.0f,1.0f);
        // The overshoot interpolator pushes v slightly above 1, so the heart briefly grows past
        // heartSize before settling.
        stateTwo.setInterpolator(new OvershootInterpolator());
        stateTwo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v=(float)animation.getAnimatedValue();
                currentHeartSize=(int)(heartSize*v);
                invalidate();
            }
        });
        stateTwo.setDuration(400);
        stateTwo.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentState=UpvoteState.UPVOTE;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet mainAnimatorSet=new AnimatorSet();
        mainAnimatorSet.playSequentially(stateOne,stateTwo);
        mainAnimatorSet.start();


        // Dots move from startDotDistance toward the top edge by dotMoveDistance, then shrink to
        // nothing; with width 200 the y coordinate goes from 40 to 0 and the radius from 10 to 0.
        ValueAnimator dotAnimaStateOne=ValueAnimator.ofFloat(0.0f,1.0f);
        dotAnimaStateOne.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v=(float)animation.getAnimatedValue();
                currentDotDistance=(int)(startDotDistance-v*dotMoveDistance);
                invalidate();
            }
        });
        ValueAnimator dotAnimaStateTwo=ValueAnimator.ofFloat(1.0f,0.0f);
        dotAnimaStateTwo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v=(float)animation.getAnimatedValue();
                dotSize=v*dotRadius;
                invalidate();
            }
        });
        AnimatorSet dotAnimatorSet=new AnimatorSet();
        dotAnimatorSet.playSequentially(dotAnimaStateOne,dotAnimaStateTwo);
        dotAnimatorSet.start();
    }

    /**
     * Restores every animated value to its start so each new like animation begins with a full
     * ring, the dots in place and the heart hidden.
     */
    private void resetValue(){
        currentInnerCirle = startInnerCircle;
        currentRingWidth = startRingWidth;
        startDotDistance = startInnerCircle - dotRadius;
        currentDotDistance = startDotDistance;
        dotSize = dotRadius;
        currentHeartSize=0;
    }

    private void initStartValue(){
        int width=getWidth();
        // width/2 is integer division done before scaling; for width 200 this gives inner radius
        // 50, ring width 40, dot radius 10, dot start 40, move distance 40 and heart size 160.
        startInnerCircle=(int)(width/2*0.5f);
        startRingWidth=(int)(width/2*0.4f);
        dotRadius=(int)(width/(float)20);
        startDotDistance=startInnerCircle-dotRadius;
        dotMoveDistance=startRingWidth;
        heartSize=(int)(getWidth()*0.8);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed only when the bounds change, which also resets any animation values
        // that were in progress.
        if(changed){
            initStartValue();
            resetValue();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center=getWidth()/2;
        if(currentState==UpvoteState.UNUPVOTE){
            Rect src=new Rect(0,0,unUpovteHeart.getWidth(),unUpovteHeart.getHeight());
            // Both coordinates use the width, so the heart is centered horizontally and placed the
            // same distance from the top as from the left.
            Rect dst=new Rect((getWidth()-heartSize)/2,(getWidth()-heartSize)/2,(getWidth()-heartSize)/2+heartSize,(getWidth()-heartSize)/2+heartSize);
            canvas.drawBitmap(unUpovteHeart,src,dst,paint);
        }else if(currentState==UpvoteState.UPVOTE){
            Rect src=new Rect(0,0,upvoteHeart.getWidth(),upvoteHeart.getHeight());
            Rect dst=new Rect((getWidth()-heartSize)/2,(getWidth()-heartSize)/2,(getWidth()-heartSize)/2+heartSize,(getWidth()-heartSize)/2+heartSize);
            canvas.drawBitmap(upvoteHeart,src,dst,paint);
        }else if(currentState== UpvoteState.UPVOTING){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(currentRingWidth);
            // The ring is skipped at zero width because a stroke width of 0 draws a one-pixel
            // hairline instead of nothing.
            if(currentRingWidth!=0){
                canvas.drawCircle(center,center,currentInnerCirle,paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            // save and restore keep the dot rotations from affecting the heart drawn afterwards.
            canvas.save();
            for(int i=0;i<dotCount;i++){
                if(i==0){
                    // The first rotation is 30 degrees (360/6/2.0) and each later one is 60, so
                    // the six dots sit at 30, 90, 150, 210, 270 and 330 degrees around the center.
                    canvas.rotate(360/dotCount/2.0f,center,center);
                }else {
                    canvas.rotate(360/dotCount,center,center);
                }
                // Each dot is drawn straight above the center at height currentDotDistance, and
                // the rotation carries it to its angle.
                canvas.drawCircle(getWidth()/2,currentDotDistance,dotSize,paint);
            }
            canvas.restore();
            // The heart stays hidden through the ring phase, because currentHeartSize is 0 until
            // the heart animator begins.
            if(currentHeartSize>0){
                Rect src=new Rect(0,0,upvoteHeart.getWidth(),upvoteHeart.getHeight());
                Rect dst=new Rect(center-currentHeartSize/2,center-currentHeartSize/2,center+currentHeartSize/2,center+currentHeartSize/2);
                canvas.drawBitmap(upvoteHeart,src,dst,paint);
            }

        }


    }




    /**
     * The view's three display states; onDraw picks what to paint from the current one.
     */
    enum UpvoteState{
        UPVOTE,UPVOTING,UNUPVOTE
    }
}
