/*
 * Robolectric tests for three widgets, each on a freshly set-up Activity. BottomPopwindow builds
 * one row per menu item, reports the clicked row's position and text, and is no longer showing
 * afterwards. ReadMoreTextView cuts a long text and appends a "read more" link, and a tap on that
 * link expands it. VerticalViewPager, laid out beside a sibling, places its page relative to
 * itself.
 */
package com.dalneno.corelib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalneno.corelib.widget.popwindow.BottomPopwindow;
import com.dalneno.videopaper.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void bottomPopwindowShowsItsItemsAndTellsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the listener store the choice for the later assertion.
        final String[] chosen = {null};
        BottomPopwindow menu = new BottomPopwindow(activity, null, new String[]{"Report", "Delete"},
                new BottomPopwindow.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String value) {
                        chosen[0] = position + " " + value;
                    }
                });
        menu.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.layout_menu_container);
        assertEquals(2, items.getChildCount());
        View second = items.getChildAt(1);
        assertEquals("Delete", ((TextView) second.findViewById(R.id.tv_bottom_popwindow_menu_title)).getText().toString());
        // Clicking the second row gives position 1 and "Delete", after which the window is no
        // longer showing.
        second.performClick();
        assertEquals("1 Delete", chosen[0]);
        assertTrue(!menu.isShowing());
    }

    @Test
    public void readMoreTextViewTrimsALongTextAndExpandsOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadMoreTextView view = new ReadMoreTextView(activity);
        // With trim length 10, the shown text keeps substring(0, 11), which is "A calm sea "
        // including the trailing space, followed by "... " and the read_more string.
        view.setTrimMode(1);
        view.setTrimLength(10);
        String text = "A calm sea at dawn, with the first boats going out.";
        view.setString(text);
        String more = activity.getString(R.string.read_more);
        assertEquals(text.substring(0, 11) + "... " + more, view.getText().toString());

        Spanned shown = (Spanned) view.getText();
        // Calls onClick on the first ClickableSpan directly with the view, which expands the text
        // without any touch events.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(view);
        // The expanded text is the whole string followed directly by read_less, with no separator.
        assertEquals(text + activity.getString(R.string.read_less), view.getText().toString());
    }

    @Test
    public void verticalPagerLaysItsPagesOutInsideItselfBesideASibling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        // The 50-wide sibling pushes the pager to x = 50 inside the 150-wide row.
        row.addView(new View(activity), new LinearLayout.LayoutParams(50, 200));
        VerticalViewPager pager = new VerticalViewPager(activity);
        View page = new View(activity);
        pager.addView(page);
        row.addView(pager, new LinearLayout.LayoutParams(100, 200));
        row.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 150, 200);
        assertEquals(50, pager.getLeft());
        // The page spans 0 to 100 in the pager's own coordinates, not 50 to 150, so pages are laid
        // out inside the pager rather than offset by its left edge.
        assertEquals(0, page.getLeft());
        assertEquals(100, page.getRight());
    }
}
