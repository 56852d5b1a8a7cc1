/*
 * Single callback that a caller fires when some action takes place; it carries no data.
 */
package com.dalneno.videopaper.activity.view;

public interface ActionCallback {

    void onAction();
}
