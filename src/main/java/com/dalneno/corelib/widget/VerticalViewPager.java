/*
 * Lays its children out as full-height pages stacked top to bottom, and pages between them by
 * changing the vertical scroll offset. onTouchEvent passes every event to a SwipeGestureDetector,
 * then locks each gesture as vertical or horizontal after about 10 dp of travel. Vertical drags
 * move the content within limitScroll's bounds and end in a fling to a neighbouring page or a snap
 * to the nearest one; fast horizontal gestures are reported as swipes. The snap and scroll methods
 * set mCurScreen and start the Scroller, and computeScroll applies its positions frame by frame
 * and reports mCurScreen through onUpdate when it finishes.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.corelib.widget.gesture.SwipeGestureDetector;

public class VerticalViewPager extends ViewGroup implements OnClickListener{
  public OnPageSelectedListener mOnPageSelectedListenner;
  private Scroller mScroller;
  private VelocityTracker mVelocityTracker; 
  /**
   * Index of the page shown or being animated to; it is set when an animation starts, not when it
   * ends.
   */
  int mCurScreen = 0;
  /**
   * Compared with velocities from computeCurrentVelocity(1000), so it is in pixels per second.
   */
  private static final int SNAP_VELOCITY = 600;  
  private float mLastMotionX; 
  private float mLastMotionY;
  private float mDownX;
  SwipeGestureDetector doubleClickDetector;
  private ViewGroup mPager;
  private float mDownMotionX;
  private float mDownMotionY;
  private int SWIPE_LEFT_RIGHT = 50;
  private int startIndex = 0;
  /**
   * Direction lock for the current gesture: at most one is true, it is set once per gesture and
   * cleared on ACTION_UP and ACTION_CANCEL.
   */
  private boolean isVerticalMove = false;
  private boolean isHorizonalMove = false;
  private float interceptDownX;
  private boolean isClickCurrent = true;
  private boolean isFirstDispatch = true;
  
  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context,attrs);
    init(context);
  }

  public VerticalViewPager(Context context) {
    super(context);
    init(context);
  }
  
  public void init(Context context){

    doubleClickDetector = new SwipeGestureDetector(getContext());
    mScroller = new Scroller(context);    
    // The int has no alpha byte, so the background color is fully transparent.
    this.setBackgroundColor(0xffffff);
    // Registering a click listener makes the view clickable, so the base onTouchEvent claims
    // ACTION_DOWN and the rest of each gesture keeps arriving here.
    setOnClickListener(this);
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
	int childCount = getChildCount();
	// Page i spans i*height to (i+1)*height at full width; with a height of 1000, child 2 occupies
	// 2000 to 3000.
	int mChildHegiht = b-t;
	for (int i = 0; i < childCount; i++) {
		View child = getChildAt(i);
		int pos = i * mChildHegiht;
		child.layout(0, pos, r - l, pos + mChildHegiht);
	}
	// Runs on the first layout that has a listener set, since isFirstDispatch stays true until
	// then; it jumps to startIndex without animation and reports it through onUpdate.
	if(isFirstDispatch && startIndex >= 0 && mOnPageSelectedListenner != null){
		isFirstDispatch = false;
		setToScreen(startIndex);
		requestLayout();
		invalidate();
	}
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	int width = MeasureSpec.getSize(widthMeasureSpec);

	final int childCount = getChildCount();
	for (int i = 0; i < childCount; i++) {
		final View child = getChildAt(i);
		// Each child is measured with the pager's own specs.
		child.measure(widthMeasureSpec, heightMeasureSpec);
	}
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    doubleClickDetector.dispatchGesture(event);
      if (mPager != null) {
          // Keeps mPager, when set, from intercepting the rest of this gesture.
          mPager.requestDisallowInterceptTouchEvent(true);
      }
    if (mVelocityTracker == null) {
      mVelocityTracker = VelocityTracker.obtain();    
    } 
    mVelocityTracker.addMovement(event);
    
    final int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();

    switch (action) {
    case MotionEvent.ACTION_DOWN:
      if (!mScroller.isFinished()){ 
        // Touching during a snap freezes the content where it is, so the new drag continues from
        // that offset.
        mScroller.abortAnimation();
      } 
      mLastMotionX = x;
      mLastMotionY = y;
      mDownMotionX = x;
      mDownMotionY = y;
      break;
    case MotionEvent.ACTION_MOVE:
      // deltaY is positive when the finger moves up, which raises scrollY; speedX and speedY are
      // total travel since the touch went down, not speeds.
      final int deltaY = (int) (mLastMotionY - y);
      final int speedX = (int) (mDownMotionX - x);
      final int speedY = (int) (mDownMotionY - y);
      mLastMotionX = x;
      mLastMotionY = y;
      if(isHorizonalMove || isVerticalMove){
    	  
      }else if(Math.abs(speedX) > ScreenUtil.dpToPx(getContext(), 10) || Math.abs(speedY) > ScreenUtil.dpToPx(getContext(), 10)){
    	  // The ratio of horizontal to vertical travel picks the lock: 30 px across and 10 down
    	  // gives 3 and a horizontal lock, while 10 across and 30 down gives about 0.33 and a
    	  // vertical lock. Equal travel counts as horizontal, as does zero vertical travel, which
    	  // makes the float ratio infinite.
    	  float k = (float)speedX / speedY;
    	  if(Math.abs(k) >= 1){
    		  isHorizonalMove = true;
    		  isVerticalMove = false;
    	  }else{
    		  isHorizonalMove = false;
    		  isVerticalMove = true;
    	  }
      }
      if(isVerticalMove){
          int deltaTo = limitScroll(deltaY);
          // no scrolling past the first or the last screen
          if( (deltaTo <= 0 && getCurrentScreen() == 0 ) || ( deltaTo >= 0 && getCurrentScreen() == getChildCount() -1)){
          }else{
        	  scrollBy(0, deltaTo);
          }
      }      
      break;
    case MotionEvent.ACTION_UP:
      final VelocityTracker velocityTracker = mVelocityTracker;
      // Velocities are in pixels per second; a positive veY is a downward fling.
      velocityTracker.computeCurrentVelocity(1000);
      int veY = (int) velocityTracker.getYVelocity();
      int veX = (int) velocityTracker.getXVelocity();      
      int offsetX = (int)(event.getX() - mDownMotionX);
      if(isHorizonalMove && mOnPageSelectedListenner != null){
    	  
          if (Math.abs(veX) > SNAP_VELOCITY) {
              // A rightward movement (positive offsetX) is reported as onSwipeLeft and a leftward
              // one as onSwipeRight; slower horizontal gestures report nothing.
              if (offsetX > 0) {
                  mOnPageSelectedListenner.onSwipeLeft();
              } else {
                  mOnPageSelectedListenner.onSwipeRight();
              }
              snapToScreen();
          }
      }else{
	      // Also taken for taps and for horizontal gestures when there is no listener. A downward
	      // fling faster than 600 px/s goes to the previous page, an upward one to the next, and
	      // anything else snaps to the nearest page: veY 800 on page 2 moves to page 1, but on
	      // page 0 it snaps.
	      if (veY > SNAP_VELOCITY && mCurScreen > 0) {
	        scrollToLastScreen();
	      } else if (veY < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
	        scrollToNextScreen();
	      } else {
	        snapToScreen();
	      } 
      }

      if (mVelocityTracker != null) {  
        mVelocityTracker.recycle();  
        mVelocityTracker = null;  
      }  
      // Clearing the locks lets the next gesture choose its direction afresh.
      isVerticalMove = false;
      isHorizonalMove = false;
      break;
    case MotionEvent.ACTION_CANCEL:
      // A cancelled gesture settles on the nearest screen, with no fling or swipe.
      snapToScreen();
      if (mVelocityTracker != null) {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
      }
      isVerticalMove = false;
      isHorizonalMove = false;
      break;
    }
    // With the view clickable, the base class returns true, so the gesture's later events keep
    // coming.
    return super.onTouchEvent(event);
  }
  
  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
  }
  
  public int limitScroll(int delta) {
    // Allows dragging at most half a page past either end. With height 1000 and 3 pages, the
    // view's lower edge may reach 3498, so scrollY stays between -500 and 2498. When the requested
    // delta would cross a bound, the result lands exactly on it: scrollY -400 with delta -200
    // returns -100.
    int min = -getHeight() / 2;
    
    if(getScrollY() + delta < min) {
      return min - getScrollY();
    }
    int max = getChildCount() * getHeight() + getHeight() / 2 - 2;
    if(getScrollY() + delta + getHeight() > max) {
      return max - (getScrollY() + getHeight());
    }
    return delta;
  }
  
  public void deleteCurrentScreen() {
    // The following page takes the removed page's index, so this animates to it; if the last page
    // was removed, the index is clamped to the new last page.
    removeViewAt(mCurScreen);
    scrollToScreen(mCurScreen);
  }
  
  public void snapToScreen(){
    final int scrollY = getScrollY();
    // Adding half a height before dividing rounds to the nearest page: with height 1000, scrollY
    // 1600 gives page 2 and a 400 px animation, and the overscroll floor of -500 still rounds to
    // page 0.
    int whichScreen = (scrollY + (getHeight() / 2)) / getHeight();
    int newY = whichScreen * getHeight();
    final int delta = newY - scrollY;
    mCurScreen = whichScreen;
    // Only starts the Scroller; computeScroll moves the content on later frames.
    mScroller.startScroll(0, scrollY, 0, delta);
    invalidate();
  }

  public void scrollToScreen(int which){
    int height = getHeight();
    // Clamps to the existing pages; with no children, the second clamp leaves which at -1.
    if(which<0){
      which = 0;
    }
    if(which>=getChildCount()){
      which = getChildCount()-1;
    }
    mCurScreen = which;
    // height and getHeight() hold the same value, so the half-height terms cancel and newY is
    // mCurScreen*height; scrolling by -delta ends exactly at newY.
    int newY = (mCurScreen)*height+height/2-getHeight()/2;
    final int delta = getScrollY() - newY;
    mScroller.startScroll(0, getScrollY(), 0, -delta);
    invalidate();
  }
  
  /**
   * Animates to the next index, staying on the last page when already there.
   */
  public void scrollToNextScreen(){
    int height = getHeight();
    int currentScreen =mCurScreen+1;
    if(currentScreen<0){
      currentScreen = 0;
    }
    if(currentScreen>=getChildCount()){
      currentScreen = getChildCount()-1;
    }
    mCurScreen = currentScreen;
    int newY = (mCurScreen)*height+height/2-getHeight()/2;
    final int delta = getScrollY() - newY;
    mScroller.startScroll(0, getScrollY(), 0, -delta);
    invalidate();
  }

  /**
   * Animates to the previous index, staying on page 0 when already there.
   */
  public void scrollToLastScreen(){
    int height = getHeight();
    int currentScreen =mCurScreen-1;
    if(currentScreen<0){
      currentScreen = 0;
    }
    if(currentScreen>=getChildCount()){
      currentScreen = getChildCount()-1;
    }
    mCurScreen = currentScreen;
    int newY = (mCurScreen)*height+height/2-getHeight()/2;
    final int delta = getScrollY() - newY;
    mScroller.startScroll(0, getScrollY(), 0, -delta);
    invalidate();
  }

  public void setStartIndex(int startIndex){
	  this.startIndex = startIndex;
  }
  
  /**
   * Jumps without animation and reports onUpdate at once; which is not clamped and is used as a
   * vertical scroll offset.
   */
  public void setToScreen(int which) {
    int newX = which * getHeight();
    scrollTo(0, newX);
    mCurScreen =  which;
    if(mOnPageSelectedListenner != null){
        mOnPageSelectedListenner.onUpdate(mCurScreen);
      }
  }
  
  @Override
  public void computeScroll() {
    // While the Scroller runs, each frame applies its position and asks for another frame; on the
    // frame where it finishes, the settled page goes to onUpdate.
    if (mScroller.computeScrollOffset()) {
      scrollTo(mScroller.getCurrX(), mScroller.getCurrY());      
      postInvalidate();
      if (mScroller.isFinished()){
        if(mOnPageSelectedListenner != null){
          mOnPageSelectedListenner.onUpdate(mCurScreen);
        }
      }
    }
  }
  
  /**
   * onUpdate reports the settled page, and the swipe callbacks come from horizontal flings.
   * onSingleClick and onDoubleClick are not called here; they reach the gesture detector with the
   * rest of the listener.
   */
  public static interface OnPageSelectedListener {
    void onUpdate(int currentScreen);
    public void onSwipeLeft();
	public void onSwipeRight();
	public void onSingleClick();
	public void onDoubleClick();
  }

  public void setPageSelectedListenner(OnPageSelectedListener onPagerNavigationInterface){
    mOnPageSelectedListenner = onPagerNavigationInterface;
    if(doubleClickDetector != null){
    	doubleClickDetector.setListener(mOnPageSelectedListenner);
    }
  }
  
  public int getCurrentScreen() {
      return mCurScreen;
  }  

/**
 * Does nothing; the registration in init still makes the view clickable.
 */
@Override
public void onClick(View v) {
	
}
}
