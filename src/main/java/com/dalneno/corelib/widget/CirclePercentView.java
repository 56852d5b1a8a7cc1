/*
 * Draws a circular progress ring sized by the measured width alone. A full background ring comes
 * first, then a progress arc from twelve o'clock clockwise, then an optional bitmap scaled over
 * the square. Colors, stroke width, max, progress and image come from RoundProgressBar attributes,
 * with defaults. setProgress stores the value and schedules a redraw.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.videopaper.sdk.R;

/**
 * 提供带百分比进度的圆形View
 */
public class CirclePercentView extends View {

    private Paint paint;
    /**
     * Used by onDraw for dp conversion; only the one- and two-argument constructors assign it.
     */
    private Context context;
    /**
     * 中间的图片
     */
    Bitmap srcBitmap = null;

    /**
     * Set in onMeasure and used as both width and height of the drawing square.
     */
    private int width = 0;

    private int ringColor;
    private int ringProgressColor;
    private int ringWidth;
    private int textColor;
    private int textSize;

    private int max;
    private int progress;
    private int imgeResId;

    public CirclePercentView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);
        //获取自定义属性和默认值
        ringColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
        ringProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.parseColor("#fd3967"));
        // getDimension returns pixels; when the attribute is absent the default 20 is used as raw
        // pixels, not dp.
        ringWidth = (int) mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 20);
        textSize = (int) mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 40);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.RED);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        progress = mTypedArray.getInteger(R.styleable.RoundProgressBar_progress, 0);
        imgeResId = mTypedArray.getResourceId(R.styleable.RoundProgressBar_image, 0);
        // A resource id of 0 means no image attribute was given, so no bitmap is decoded and none
        // is drawn.
        if (0 != imgeResId) {
            srcBitmap = BitmapFactory.decodeResource(getResources(), imgeResId);
        }

        mTypedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate queues the redraw, so setProgress can be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centreX = width / 2;
        int centreY = width / 2;
        int narrow = width / 2;
        int radius = narrow - ringWidth / 2;

        Paint bgCirclePaint = new Paint(); // 画笔
        bgCirclePaint.setAntiAlias(true);
        bgCirclePaint.setColor(ringColor);

        // 设置圆环画笔样式
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);

        // A 1dp inset plus half the stroke keeps the ring inside the view; at width 200px, ring
        // 20px and 3px per dp, the oval spans 13 to 187.
        int indentity = ScreenUtil.dpToPx(context, 1);
        // 画圆所在的距形区域
        RectF oval = new RectF(indentity + ringWidth / 2, indentity + ringWidth / 2,
                width - ringWidth / 2 - indentity, width - ringWidth / 2 - indentity);

        paint.setColor(ringColor);
        // Starting at -90 degrees puts the start at the top, and a 360 sweep draws the full
        // background ring.
        canvas.drawArc(oval, -90, 360, false, paint);
        //画圆弧
        oval = new RectF(indentity + ringWidth / 2, indentity + ringWidth / 2,
                width - ringWidth / 2 - indentity, width - ringWidth / 2 - indentity);
        // The sweep is 360*progress/max in integer math, multiplied before dividing: progress 25
        // of max 100 gives 90 degrees. max must be non-zero, since integer division by zero
        // throws.
        paint.setColor(ringProgressColor);
        //根据进度画圆弧
        canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
        // 画图片
        if (null != srcBitmap) {
            Rect src = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            // The whole bitmap is stretched into the width-by-width square from the top-left, over
            // the ring.
            Rect dst = new Rect(0, 0, width, width);
            canvas.drawBitmap(srcBitmap, src, dst, paint);
        }

        // 计算百分比文字及其包围盒
        int percent = progress * 100 / max;
        // Integer percent: progress 33 of max 200 gives 16, shown as "16%".
        String progressStr = String.valueOf(percent + "%");
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        //重置描边宽度
        paint.setStrokeWidth(0);
        Rect bounds = new Rect();//包围盒
        paint.getTextBounds(progressStr, 0, progressStr.length(), bounds);//获取包围盒
    }
}
