/*
 * TextView that shortens long text, adds "... " and a clickable label, and toggles to the full
 * text plus another label when tapped. Every setText path stores the raw text and rebuilds what is
 * shown through getTrimmedText. Length mode cuts at a character count. Line mode needs a laid-out
 * view, so setString adds a one-shot layout listener that records where the last allowed line ends
 * and then renders again. ReadMoreSpan flips readMore and renders again.
 */
package com.dalneno.corelib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dalneno.videopaper.sdk.R;

public class ReadMoreTextView extends TextView {

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    /**
     * Added between the cut text and the collapsed label. In line mode its length is also reserved
     * on the last kept line.
     */
    private static final String ELLIPSIZE = "... ";

    private static final int TRIM_MODE_LINES = 0;
    private static final int TRIM_MODE_LENGTH = 1;

    private static final int DEFAULT_TRIM_LINES = 2;
    private static final int DEFAULT_TRIM_LENGTH = 240;

    private static final boolean DEFAULT_SHOW_TRIM_EXPANDED_TEXT = true;

    private static final int INVALID_END_INDEX = -1;

    /**
     * True means collapsed; each tap on the label flips it.
     */
    private boolean readMore = true;

    private CharSequence trimCollapsedText;

    private CharSequence trimExpandedText;

    private int colorClickableText;

    private int trimLength;

    /**
     * Untrimmed text kept so it can be cut again or shown in full on each toggle.
     */
    private CharSequence text;

    private BufferType bufferType;

    private boolean showTrimExpandedText;

    private int trimLines;

    /**
     * Character index where line trimLines ends in the untrimmed layout. It is -1 until measured,
     * which turns off line-mode trimming.
     */
    private int lineEndIndex;

    private ReadMoreSpan viewMoreSpan;

    private int colorNormalText;

    private int trimMode;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each attribute falls back to a default: 2 lines, 240 characters, line mode and the
        // read-more and read-less strings.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView);

        trimLength = a.getInt(R.styleable.ReadMoreTextView_trimLength, DEFAULT_TRIM_LENGTH);

        int trimCollapsedTextId = a.getResourceId(R.styleable.ReadMoreTextView_trimCollapsedText, R.string.read_more);
        int trimExpandedTextId = a.getResourceId(R.styleable.ReadMoreTextView_trimExpandedText, R.string.read_less);

        trimCollapsedText = getResources().getString(trimCollapsedTextId);
        trimExpandedText = getResources().getString(trimExpandedTextId);
        trimLines = a.getInt(R.styleable.ReadMoreTextView_trimLines, DEFAULT_TRIM_LINES);

        colorClickableText = a.getColor(R.styleable.ReadMoreTextView_colorClickableText,
                getContext().getResources().getColor(R.color.common_title_light));
        colorNormalText = getContext().getResources().getColor(R.color.white);
        showTrimExpandedText = a.getBoolean(R.styleable.ReadMoreTextView_showTrimExpandedText,
                DEFAULT_SHOW_TRIM_EXPANDED_TEXT);
        trimMode = a.getInt(R.styleable.ReadMoreTextView_trimMode, TRIM_MODE_LINES);
        a.recycle();
    }

    /**
     * LinkMovementMethod is what delivers taps to the ClickableSpan. The transparent highlight
     * stops the label being tinted when pressed.
     */
    private void setText() {
        super.setText(getDisplayableText(), bufferType);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    private CharSequence getDisplayableText() {
        return getTrimmedText(text);
    }

    @Override public void setText(CharSequence text, BufferType type) {
        this.text = text;
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        // Length mode trims only text longer than trimLength. With 240 and a 300-character text,
        // the collapsed view shows 241 characters, then the ellipsis and the label.
        if (trimMode == TRIM_MODE_LENGTH && text != null && text.length() > trimLength) {
            if (readMore) {
                return updateCollapsedText();
            }
            return updateExpandedText();
        }
        // Line mode acts only once lineEndIndex has been measured. Collapsing also needs the
        // current layout to have more lines than trimLines.
        if (trimMode == TRIM_MODE_LINES && text != null && lineEndIndex > 0) {
            if (!readMore) {
                return updateExpandedText();
            }
            if (getLayout().getLineCount() > trimLines) {
                return updateCollapsedText();
            }
        }
        return text;
    }

    private CharSequence updateCollapsedText() {
        int trimEndIndex = text.length();
        switch (trimMode) {
            case TRIM_MODE_LENGTH:
                trimEndIndex = trimLength + 1;
                break;

            case TRIM_MODE_LINES:
                // Leaves room on the last kept line for the ellipsis, the label and one more
                // character. For example lineEndIndex 80 with a 9-character label gives 80 - 14 =
                // 66.
                int length = lineEndIndex - (ELLIPSIZE.length() + trimCollapsedText.length() + 1);
                if (length >= 0) {
                    trimEndIndex = length;
                } else {
                    // When that line is too short for the room, the cut falls back to the
                    // character limit, capped at the text length.
                    trimEndIndex = Math.min(trimLength + 1, text.length());
                }
                break;

            default:
                break;
        }
        SpannableStringBuilder s = new SpannableStringBuilder(text, 0, trimEndIndex).append(ELLIPSIZE).append(trimCollapsedText);
        return addClickableSpan(s, trimCollapsedText);
    }

    private CharSequence updateExpandedText() {
        if (showTrimExpandedText) {
            // The expanded label is appended directly after the full text with no separator.
            SpannableStringBuilder s = new SpannableStringBuilder(text, 0, text.length()).append(trimExpandedText);
            return addClickableSpan(s, trimExpandedText);
        }
        return text;
    }

    private CharSequence addClickableSpan(SpannableStringBuilder s, CharSequence trimText) {
        // An empty label makes the whole text the tap target, so it can still be toggled.
        if (trimText.length() == 0) {
            s.setSpan(viewMoreSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            s.setSpan(viewMoreSpan, s.length() - trimText.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * Only this setter renders again. The other setters take effect on the next render.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        setText();
    }

    public void setColorClickableText(int colorClickableText) {
        this.colorClickableText = colorClickableText;
    }

    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.trimCollapsedText = trimCollapsedText;
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
        this.trimExpandedText = trimExpandedText;
    }

    public void setTrimMode(int trimMode) {
        this.trimMode = trimMode;
    }

    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }

    private class ReadMoreSpan extends ClickableSpan {
        @Override public void onClick(View widget) {
            // Toggling keeps lineEndIndex, so collapsing again cuts at the same point.
            readMore = !readMore;
            setText();
        }

        @Override public void updateDrawState(TextPaint ds) {
            // The label is drawn in the normal text colour when expanded and in the clickable
            // colour when collapsed.
            if(!readMore) {
                ds.setColor(colorNormalText);
            }else {
                ds.setColor(colorClickableText);
            }
        }
    }

    /**
     * Setting the text goes through the override and shows it untrimmed in line mode, because
     * lineEndIndex was reset. The span is created next, and the later render uses it.
     */
    public void setString(String string){
        // The previous text's line end is dropped until the layout pass measures this one.
        lineEndIndex = INVALID_END_INDEX;
        this.setText(string);
        viewMoreSpan = new ReadMoreSpan();
        onGlobalLayoutLineEndIndex();
        setText();
        setTextColor(getContext().getResources().getColor(R.color.white));
    }

    /**
     * In length mode nothing has to be measured. In line mode the listener removes itself, so it
     * runs once for each setString, using the removal call that matches the SDK level.
     */
    private void onGlobalLayoutLineEndIndex() {
        if(trimMode == TRIM_MODE_LINES) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = ReadMoreTextView.this.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                    // Measuring happens on the untrimmed layout that setString left showing. The
                    // render after it then applies the cut.
                    refreshLineEndIndex();
                    setText();
                }
            });
        }
    }

    private void refreshLineEndIndex() {
        try {
            // trimLines 0 uses the end of the first line. With trimLines 2 and a 5-line layout,
            // the end of line index 1 is used. A layout with fewer lines than trimLines gives -1,
            // so nothing is trimmed.
            if (trimLines == 0) {
                lineEndIndex = getLayout().getLineEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                lineEndIndex = getLayout().getLineEnd(trimLines - 1);
            } else {
                lineEndIndex = INVALID_END_INDEX;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
