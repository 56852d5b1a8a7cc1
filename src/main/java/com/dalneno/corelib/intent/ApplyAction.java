/*
 * Base for handlers of apply-style actions. It keeps the parsed ActionData, its action string and
 * the raw JSON, and dispatch routes the action to one of four abstract hooks that subclasses
 * implement.
 */
package com.dalneno.corelib.intent;

import android.content.Context;

public abstract class ApplyAction {
    public ActionParser.ActionData params;
    public Context context;
    public String action;
    public String data;

    public ApplyAction(Context context, ActionParser.ActionData data, String json) {
        this.params = data;
        this.context = context;
        // params.action is read here, so data must not be null.
        this.action = params.action;
        this.data = json;
    }

    /**
     * Returns true only after one hook has run; an unknown or null action runs no hook and returns
     * false.
     */
    public boolean dispatch() {
        if ("action.apply".equals(action)) {
            onApply();
            return true;
        } else if ("intent.apply.static.wallpaper".equals(action)) {
            onApplyStaticWallpaper();
            return true;
        } else if ("action.apply.lock".equals(action)) {
            onApplyLock();
            return true;
        } else if ("action.set.system.videopaper".equals(action)) {
            onSetSystemVideoPaper();
            return true;
        }
        return false;
    }


    public abstract void onApply();

    public abstract void onApplyStaticWallpaper();

    public abstract void onApplyLock();

    public abstract void onSetSystemVideoPaper();
}
