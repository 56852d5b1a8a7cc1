/*
 * Clickable text span drawn in a fixed blue with no underline. On click it stores its tag on the
 * clicked view, then forwards the click to an optional listener.
 */
package com.dalneno.videopaper.activity.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TagClickableSpan extends ClickableSpan {

	private View.OnClickListener clickListener;

	// 点击时设置到 View 上的 tag
	private Object tag;

	public TagClickableSpan() {
		super();
	}

	@Override
	public void onClick(View widget) {
		// The tag is set before the listener runs, so the listener can read it with getTag on the
		// widget. This happens even when no listener is set.
		widget.setTag(this.tag);
		if (clickListener != null) {
			clickListener.onClick(widget);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// This replaces the link colour that the superclass has just applied.
		ds.setColor(Color.parseColor("#4285F4"));
        ds.setUnderlineText(false);
	}

	public void setClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	public void setSpanTag(Object tag){
	    this.tag = tag;
    }
}
