/*
 * Dims the whole view with translucent black, cuts a transparent circle over a target spot and
 * draws a hint image or white tip text beside it. The caller passes a display mode and two anchor
 * points to setFollowPos. onDraw fills the dim colour into an offscreen layer, drawCircle erases
 * the hole from that layer, and drawBitmap then paints the hint on top. Two step flags pick which
 * hole and hint are drawn, and each touch-down either moves from the first step to the second or
 * hides the view.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.videopaper.sdk.R;

public class FollowScribeGuideViewPersonCenter extends LinearLayout {

	/**
	 * Mode values compared with showType in dispatchTouchEvent, drawCircle and drawBitmap. A value
	 * matching none of them draws no hole and no hint.
	 */
	public static int GUIDE_SHOW_TYPE_DEFAULT = 0;
	public static int GUIDE_SHOW_TYPE_DETAIL = 1;
	public static int GUIDE_SHOW_TYPE_MY_DOWNLOAD_CIRCLE = 3;

	/**
	 * Step flags. The view starts on the first step, and after the first touch at most one of the
	 * two is true.
	 */
	private boolean isShowFollowBtp = false;

	private boolean isShowScribeBtp = true;

	private Paint mPaint;

	private int showType = GUIDE_SHOW_TYPE_DEFAULT;
	/**
	 * Anchor values from setFollowPos. How they are read depends on the mode: detail mode uses
	 * viewX and viewX2 as diameters with viewY and viewY2 as top offsets, while default mode uses
	 * viewY2 as a size.
	 */
	private int viewX;
	private int viewX2;
	private int viewY;
	private int viewY2;

	private float circleCX;
	private float circleCY;
	private float circleRadius;
	/**
	 * When true, the first touch hides the view instead of moving to the second step.
	 */
	private boolean isPersonCenterFollowd = false;
	/**
	 * Both modes are allocated once and swapped on mPaint during each draw, and rect is reused, so
	 * onDraw creates no objects for the overlay.
	 */
	private PorterDuffXfermode xfermodeSrcOver = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
	private PorterDuffXfermode xfermodeDstout = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	private Rect rect = new Rect();
	public FollowScribeGuideViewPersonCenter(Context context) {
		super(context);
	}

	public FollowScribeGuideViewPersonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Any background, even a fully transparent one, lets this ViewGroup run onDraw. The
		// one-argument constructor sets no background.
		this.setBackgroundColor(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (showType == GUIDE_SHOW_TYPE_MY_DOWNLOAD_CIRCLE) {
				this.setVisibility(View.GONE);
			} else {
				if (isShowScribeBtp) {
					if (isPersonCenterFollowd) {
						this.setVisibility(View.GONE);
					} else {
						this.setVisibility(View.VISIBLE);
						isShowScribeBtp = false;
						isShowFollowBtp = true;
						invalidate();
					}
				} else if (isShowFollowBtp) {
					this.setVisibility(View.GONE);

				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (mPaint == null) {
				mPaint = new Paint();
				mPaint.setAntiAlias(true);
			}

			// dim the whole view, then punch the highlight circle out of the dimmed layer
			canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), mPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

			// Translucent black covers the full view inside the layer opened above.
			mPaint.setColor(Color.parseColor("#b2000000"));
			mPaint.setXfermode(xfermodeSrcOver);
			rect.top = 0;
			rect.left = 0;
			rect.right = getWidth();
			rect.bottom = getHeight();
			canvas.drawRect(rect, mPaint);

			// With DST_OUT only the source alpha counts. An opaque source removes the dim layer
			// completely inside the circle.
			mPaint.setColor(Color.parseColor("#FF000000"));
			mPaint.setXfermode(xfermodeDstout);

			drawCircle(canvas);

			// restore composites the holed layer onto the view. SRC_OVER is put back so the hint
			// draws normally over the result.
			canvas.restore();
			mPaint.setXfermode(xfermodeSrcOver);
			drawBitmap(canvas);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Computes the hole's centre and radius for the current mode and step, using integer division
	 * on the anchors. Example in detail mode, first step, with viewX 100 and viewY 400: centre (50
	 * + 17dp, 450), radius 50 + 10dp.
	 */
	private void drawCircle(Canvas canvas) {

		try {
			if (showType == GUIDE_SHOW_TYPE_DEFAULT) {
				if (isShowScribeBtp) {

					// Default mode centres the hole near the right edge of the short screen side
					// at a fixed 175dp down. For example viewY2 101 gives radius (101 + 50) / 2 =
					// 75.
					circleCX = ScreenUtil.getShortSide(getContext()) - viewY2 / 2 - ScreenUtil.dpToPx(getContext(), 16);
					circleCY = ScreenUtil.dpToPx(getContext(), 175);

					circleRadius = (viewY2 + 50) / 2;

					canvas.drawCircle(circleCX, circleCY, circleRadius, mPaint);
				}
			} else if (showType == GUIDE_SHOW_TYPE_DETAIL) {

				if (isShowScribeBtp) {
					circleCX = viewX / 2 + ScreenUtil.dpToPx(getContext(), 17);
					circleCY = viewY + viewX / 2;

					circleRadius = viewX / 2 + ScreenUtil.dpToPx(getContext(), 10);

					canvas.drawCircle(circleCX, circleCY, circleRadius, mPaint);

				} else if (isShowFollowBtp) {

					circleCX = ScreenUtil.getShortSide(getContext()) - (viewX2 / 2 + ScreenUtil.dpToPx(getContext(), 12));
					circleCY = viewY2 + viewX2 / 2;

					circleRadius = viewX2 / 2 + ScreenUtil.dpToPx(getContext(), 15);

					canvas.drawCircle(circleCX, circleCY, circleRadius, mPaint);

				}
			} else if (showType == GUIDE_SHOW_TYPE_MY_DOWNLOAD_CIRCLE) {
				// The short side is split into thirds and the hole is centred in the right third.
				// For example 1080 px gives width 360, centre x 900 and radius 180 - 15dp.
				int width = ScreenUtil.getShortSide(getContext()) / 3;

				circleCX = ScreenUtil.getShortSide(getContext()) - width / 2;
				circleCY = viewY + viewX / 2;

				circleRadius = width / 2 - ScreenUtil.dpToPx(getContext(), 15);

				canvas.drawCircle(circleCX, circleCY, circleRadius, mPaint);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws the hint for the same mode and step that drawCircle used. The text branches build a
	 * new white 16dp Paint on each draw and measure the string to place it.
	 */
	private void drawBitmap(Canvas canvas) {

		try {
			if (showType == GUIDE_SHOW_TYPE_DEFAULT) {
				if (isShowScribeBtp) {
					BitmapDrawable b1 = (BitmapDrawable) getResources().getDrawable(R.drawable.add_follow_personcenter_guide);

					Bitmap bitmap1 = b1.getBitmap();
					// The image's top sits half of viewY2 below the hole's centre line, and it is
					// shifted left of the hole by half its own width.
					float y = ScreenUtil.dpToPx(getContext(), 175) + viewY2 / 2;
					float x = ScreenUtil.getShortSide(getContext()) - viewY2 - 50 - ScreenUtil.dpToPx(getContext(), 16) - bitmap1.getWidth() / 2;

					canvas.drawBitmap(bitmap1, x, y, mPaint);
				}

			} else if (showType == GUIDE_SHOW_TYPE_DETAIL) {

				if (isShowScribeBtp) {

					Paint p = new Paint();
					p.setAntiAlias(true);
					p.setStyle(Paint.Style.FILL);
					p.setColor(Color.WHITE);
					p.setFakeBoldText(true);
					p.setTextAlign(Paint.Align.LEFT);

					p.setTextSize(ScreenUtil.dpToPx(getContext(), 16));

					String followTip = this.getContext().getString(R.string.view_video_guide_follow_tip);
					Rect textrect = new Rect();
					p.getTextBounds(followTip, 0, followTip.length(), textrect);
					int rectWidth = textrect.width();
					int rectHeight = textrect.height();
					// Adding half the text height to the hole's centre y keeps the baseline
					// roughly centred on the hole. The text starts 32dp right of viewX.
					canvas.drawText(followTip, viewX + ScreenUtil.dpToPx(getContext(), 12) + ScreenUtil.dpToPx(getContext(), 20), viewY + viewX / 2 + rectHeight / 2, p);

				} else if (isShowFollowBtp) {
					Paint p = new Paint();
					p.setAntiAlias(true);
					p.setStyle(Paint.Style.FILL);
					p.setColor(Color.WHITE);
					p.setFakeBoldText(true);
					p.setTextAlign(Paint.Align.LEFT);

					p.setTextSize(ScreenUtil.dpToPx(getContext(), 16));

					String followTip = this.getContext().getString(R.string.view_video_guide_set_wallpaper_tip);
					Rect textrect = new Rect();
					p.getTextBounds(followTip, 0, followTip.length(), textrect);
					int rectWidth = textrect.width();

					// The text's right end sits left of the hole by twice the hole-plus-margin
					// radius, so the string ends before the second anchor.
					canvas.drawText(followTip, ScreenUtil.getShortSide(getContext()) - rectWidth - (viewX2 / 2 + ScreenUtil.dpToPx(getContext(), 15)) * 2, viewY2 + viewX2 / 2, p);

				}

			} else if (showType == GUIDE_SHOW_TYPE_MY_DOWNLOAD_CIRCLE) {
				int width = ScreenUtil.getShortSide(getContext()) / 3;

				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.WHITE);
				p.setFakeBoldText(true);
				p.setTextAlign(Paint.Align.LEFT);

				p.setTextSize(ScreenUtil.dpToPx(getContext(), 16));

				String followTip = this.getContext().getString(R.string.view_video_guide_down_count_tip);
				Rect textrect = new Rect();
				p.getTextBounds(followTip, 0, followTip.length(), textrect);
				int rectWidth = textrect.width();

				int rectHeight = textrect.height();

				// The text ends at the left edge of the right third, where the hole sits.
				canvas.drawText(followTip, ScreenUtil.getShortSide(getContext()) - rectWidth - width, viewY + viewX / 2 + rectHeight / 2, p);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Until this is called, every anchor is 0 and the default mode is drawn.
	 */
	public void setFollowPos(int showType, int viewX, int viewY, int viewX2, int viewY2) {
		this.showType = showType;
		this.viewX2 = viewX2;
		this.viewY2 = viewY2;
		this.viewX = viewX;
		this.viewY = viewY;
		invalidate();
	}

	/**
	 * Only sets the flag and does not redraw. It takes effect on the next touch-down during the
	 * first step.
	 */
	public void setPersonalCenterSecondStepCancle() {
		isPersonCenterFollowd = true;
	}
}
