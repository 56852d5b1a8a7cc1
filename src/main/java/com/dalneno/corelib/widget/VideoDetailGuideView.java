/*
 * Draws a full-screen coach mark over a translucent dark layer, in one of two styles chosen by
 * setType. The default style shows a hint text, a hand bitmap that an AnimatorSet moves up and
 * fades out, and a trail image that grows behind it. The double style shows another hint text and
 * two white circles whose radii and alphas pulse. Nothing is drawn until setDoDraw(true). While
 * the double style draws, each onDraw posts message 0 to the handler, which advances the pulse and
 * invalidates, so the loop ends when drawing stops. Any touch, or five seconds after setType,
 * hides the view, stops drawing and cancels the hand animation.
 */
package com.dalneno.corelib.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.videopaper.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailGuideView extends RelativeLayout {

    public static int GUIDE_SHOW_TYPE_DEFAULT = 0;
    public static int GUIDE_SHOW_TYPE_DOUBLE = 1;
    private int type = GUIDE_SHOW_TYPE_DEFAULT;

    private Paint mPaint;
    private Paint mPaintChange;
    /**
     * Gates all drawing; false until setDoDraw(true) and cleared again by doDestory.
     */
    private boolean doDraw = false;
    private Handler handler;
    /**
     * Pulse direction flags: true while the matching radius grows, or for the alpha flags while
     * that alpha rises.
     */
    private boolean radiusAdd = true;
    private boolean radiusBigAdd = true;
    /**
     * Zero means the double style has not drawn yet; its first onDraw sets the radii and their
     * bounds.
     */
    private int radius;
    private int radiusBig;
    private int radiusMax = 0;
    private int radiusBigMin;
    private int alphaInt = 255;
    private int alphaIntBig = 255;
    private boolean alphaIntAdd = false;
    private boolean alphaIntBigAdd = false;
    private int radiusBigMax = 0;

    /**
     * Starting and smallest inner radius: one twelfth of the screen's short side, for example 90
     * px on a 1080 px side.
     */
    private int radiusWidth = ScreenUtil.getShortSide(getContext()) / 12;
    private int circleInnerXX;
    private int circleInnerYY;
    private Bitmap targetBitmap;
    private int targetX;
    private int targetY;
    private Bitmap handBitmap;
    private int handX;
    private int handY;
    AnimatorSet set;
    
    
    public VideoDetailGuideView(Context context) {
        this(context, null);
    }

    public VideoDetailGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Setting a background, even a transparent one, lets this ViewGroup run onDraw, which it
        // skips by default.
        setBackgroundColor(Color.TRANSPARENT);
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaintChange = new Paint();
            mPaintChange.setAntiAlias(true);
        }

        // Translucent black for the dimming layer over the whole view.
        mPaint.setColor(Color.parseColor("#b2000000"));
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Message 0 is one pulse step; onDraw posts the next one, so steps run only while
                // the double style is being drawn.
                if (msg.what == 0) {
                    try {
                        // Radii move 2 px per step and turn at their bounds. With radiusWidth 90
                        // and 7 dp as 21 px, the inner radius climbs 92, 94 ... 112, turns there
                        // because it has passed 111, and falls back to 90.
                        if (radiusAdd) {
                            radius = radius + 2;
                        } else {
                            radius = radius - 2;
                        }
                        if (radius >= radiusMax) {
                            radiusAdd = false;
                        } else if (radius <= radiusWidth) {
                            radiusAdd = true;
                        }

                        if (radiusBigAdd) {
                            radiusBig = radiusBig + 2;
                        } else {
                            radiusBig = radiusBig - 2;
                        }
                        if (radiusBig >= radiusBigMax) {
                            radiusBigAdd = false;
                        } else if (radiusBig <= radiusBigMin) {
                            radiusBigAdd = true;
                        }

                        // Alphas step by 13 and 10 and are clamped before turning: the inner one
                        // falls from 255 to 8 in 19 steps, is clamped to 0 on the 20th, then
                        // rises.
                        if (!alphaIntAdd) {
                            alphaInt = alphaInt - 13;
                        } else {
                            alphaInt = alphaInt + 13;
                        }
                        if (alphaInt <= 0) {
                            alphaInt = 0;
                            alphaIntAdd = true;
                        } else if (alphaInt >= 255) {
                            alphaInt = 255;
                            alphaIntAdd = false;
                        }

                        if (!alphaIntBigAdd) {
                            alphaIntBig = alphaIntBig - 10;
                        } else {
                            alphaIntBig = alphaIntBig + 10;
                        }
                        if (alphaIntBig <= 0) {
                            alphaIntBig = 0;
                            alphaIntBigAdd = true;
                        } else if (alphaIntBig >= 255) {
                            alphaIntBig = 255;
                            alphaIntBigAdd = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                   
                    invalidate();
                }
            }
        };

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event hides the overlay, and returning true consumes it, so no child of this
        // layout receives it.
        doDestory();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (doDraw) {
            if (type == GUIDE_SHOW_TYPE_DEFAULT) {
            	
                try {
                    // Bitmaps are loaded once and kept; if a drawable is not a BitmapDrawable, the
                    // cast throws and the catch skips the rest of this frame.
                    if (targetBitmap == null) {
                        BitmapDrawable drawable1 = (BitmapDrawable) getResources().getDrawable(R.drawable.video_detail_guide_target);
                        targetBitmap = drawable1.getBitmap();
                    }
                    if (handBitmap == null) {
                        BitmapDrawable drawable1 = (BitmapDrawable) getResources().getDrawable(R.drawable.video_detail_guide_hand);
                        handBitmap = drawable1.getBitmap();
                    }

                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mPaint);

                    // handAniYY stays 0 until the hand animation delivers its first value, so this
                    // branch places the hand and trail and starts the animation; later frames
                    // reuse those positions.
                    if (handAniYY == 0) {
                        drawTextBitmap(canvas, getContext().getString(R.string.view_video_guide_up_more_tip));
                        // The hand's bottom edge sits at the screen's vertical centre, with its x
                        // at the horizontal centre less a third of its width. The trail starts 4
                        // dp right of and below the hand's top-left corner.
                        handX = ScreenUtil.getShortSide(getContext()) / 2 - (handBitmap.getWidth()  / 3);
                        handY = ScreenUtil.getLongSide(getContext()) / 2 - handBitmap.getHeight();
                        drawHandBitmap(canvas);
                        targetX = handX + ScreenUtil.dpToPx(getContext(), 4);
                        targetY = handY + ScreenUtil.dpToPx(getContext(), 4);
                        drawTargetBitmap(canvas);
                        startHandAnim();
                    }else{
                    	drawTextBitmap(canvas, getContext().getString(R.string.view_video_guide_up_more_tip));
                    	drawHandBitmap(canvas);
                    	drawTargetBitmap(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            	
            } else if (type == GUIDE_SHOW_TYPE_DOUBLE) {
                try {
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mPaint);

                    // First frame of this style: the outer circle starts 7 dp larger than the
                    // inner, and each radius may grow by another 7 dp.
                    if (radius == 0) {
                        radius = radiusWidth;
                        radiusBig = radiusWidth + ScreenUtil.dpToPx(getContext(), 7);
                        radiusBigMin = radiusBig;
                        radiusMax = radius + ScreenUtil.dpToPx(getContext(), 7);
                        radiusBigMax = radiusBig + ScreenUtil.dpToPx(getContext(), 7);
                    }

                    // The centre comes from the screen's sides, not from this view's size.
                    circleInnerXX = ScreenUtil.getShortSide(getContext()) / 2;
                    circleInnerYY = ScreenUtil.getLongSide(getContext()) / 2;

                    drawTextBitmap(canvas, getContext().getString(R.string.view_video_guide_double_click_tip));

                    // Both circles share a centre raised radiusBigMax above the screen centre; the
                    // outer one is drawn first, so the inner one sits on top.
                    canvas.drawCircle(circleInnerXX, circleInnerYY - radiusBigMax, radiusBig, initPaintBig(alphaIntBig));
                    canvas.drawCircle(circleInnerXX, circleInnerYY - radiusBigMax, radius, initPaint(alphaInt));
                    
                    // Once the inner circle has faded out, the next step waits 800 ms, giving a
                    // pause between pulses; otherwise it is posted at once and the pace follows
                    // the redraws.
                    if (alphaInt <= 0) {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessageDelayed(message, 800);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A new white fill paint per call; setAlpha after setColor replaces the color's alpha with the
     * pulse value.
     */
    private Paint initPaint(int alpha) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        return paint;
    }
    private Paint initPaintBig(int alpha) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.white));
        paint.setAlpha(alpha);
        return paint;
    }

    /**
     * Latest hand y from the translation animator; onDraw reads 0 as not yet started.
     */
    private float handAniYY = 0;
    /**
     * Hand and trail opacity, from 1 down to 0, fed by the alpha animator.
     */
    private float currentValue = 1;
    private void drawHandBitmap(Canvas canvas){
    	 try {
    		 mPaintChange.setAlpha((int) (currentValue * 255));
             // Once animating, the hand is drawn at the animated y instead of handY.
             canvas.drawBitmap(handBitmap, handX, (handAniYY==0)?handY:handAniYY, mPaintChange);
    	 } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    private void drawTargetBitmap(Canvas canvas){
    	 try {
    		 mPaintChange.setAlpha((int) (currentValue * 255));
    		 // handYY is how far the hand has risen, which sets the trail's height. With handY 800
    		 // and handAniYY 600 it is 200, so dst runs from targetY - 200 to targetY and src
    		 // covers rows 100 to 300 of a 300-row bitmap.
    		 int handYY = (int) (handY-handAniYY);
             int targetY2 = targetY-handYY;
             
             // The source is in the bitmap's own coordinates: its bottom strip as tall as the trail.
             Rect src = new Rect();
			 // When the trail is taller than the bitmap, src is clamped to the whole bitmap, which
			 // is stretched over dst.
			 src.top = Math.max(0, targetBitmap.getHeight() - handYY);
			 src.bottom = targetBitmap.getHeight();
			 src.right = targetBitmap.getWidth();
			 Rect dst = new Rect();
			 dst.left = targetX;
			 dst.top = targetY2;
			 dst.bottom = targetY;
			 dst.right = targetX + targetBitmap.getWidth();
             canvas.drawBitmap(targetBitmap, src, dst, mPaintChange);
    	 } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    private void drawTextBitmap(Canvas canvas,String msg){
    	 try {
    		 // The local paint hides the field of the same name, so the dimming paint keeps its
    		 // settings.
    		 Paint mPaint = new Paint();
    		 mPaint.setAntiAlias(true);
    		 mPaint.setStyle(Paint.Style.FILL);
    		 mPaint.setColor(Color.WHITE);
    		 mPaint.setFakeBoldText(true);
    		 mPaint.setTextAlign(Paint.Align.CENTER);
    		 mPaint.setTextSize(ScreenUtil.dpToPx(getContext(), 16));
             // Centred horizontally on the screen, 15 dp below its vertical centre.
             canvas.drawText(msg, ScreenUtil.getShortSide(getContext()) / 2, ScreenUtil.getLongSide(getContext()) / 2 + ScreenUtil.dpToPx(getContext(), 15), mPaint);
    	 } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    public void startHandAnim(){
    	 try {
    		// Each call builds a new set and stores it in set, replacing any earlier one.
    		set = new AnimatorSet();
    		ObjectAnimator handTranYAnim = gethandTranYAnim();
 	        ObjectAnimator handAlphaAnim = ObjectAnimator.ofFloat(
 	        		handBitmap,
 	        		"alpha", 
 	        		1f , 
 	        		0f);	   
 	        // Each alpha update stores the fraction and invalidates; the translation animator only
 	        // stores its value and relies on these redraws.
 	        handAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					currentValue = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
 	       // Both animators repeat until the set is cancelled, each cycle lasting the set's 1500
 	       // ms.
 	       handTranYAnim.setRepeatCount(ValueAnimator.INFINITE);
 	       handTranYAnim.setRepeatMode(ValueAnimator.INFINITE);
 	       handAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
 	       handAlphaAnim.setRepeatMode(ValueAnimator.INFINITE);
	        List<Animator> animatorsList = new ArrayList<Animator>();
	        animatorsList.add(handTranYAnim);
	        animatorsList.add(handAlphaAnim);
	       set.playTogether(animatorsList);
	       set.setDuration(1500);
	       set.start();
    	} catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	private ObjectAnimator gethandTranYAnim() {  
		// Runs from handY to 500 px above it each cycle, moving the hand upward.
		ObjectAnimator translation =ObjectAnimator.ofFloat(handBitmap, "translationY", handY,handY-500);
		translation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				handAniYY = (Float) animation.getAnimatedValue();
			}
		});
		return translation;
	}

    public void setType(int index) {
        type = index;
        // Each call schedules its own hide after 5 seconds; setType does not turn on doDraw.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doDestory();
            }
        }, 5000);
        invalidate();
    }

    /**
     * With doDraw false, onDraw posts no more pulse messages, and cancelling the set ends the hand
     * animation.
     */
    private void doDestory() {
        setVisibility(View.GONE);
        doDraw = false;
        if (set != null) {
            set.cancel();
        }
    }

    public void setDoDraw(boolean isDo) {
        doDraw = isDo;
        // Turning drawing off also cancels the hand animation; turning it on does not redraw by
        // itself.
        if(!isDo && set != null){
        	set.cancel();
        }
    }

}
