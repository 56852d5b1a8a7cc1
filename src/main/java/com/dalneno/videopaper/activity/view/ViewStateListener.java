/*
 * Receives list view events: enabled or position changes, item changes and selections, and page
 * resets.
 */
package com.dalneno.videopaper.activity.view;

public interface ViewStateListener {
    void onStateChanged(boolean enabled, int currentPos);

    void onItemChanged(int index, boolean manual);

    void onItemSelected(int index, boolean init);

    void onPageReset();
}
