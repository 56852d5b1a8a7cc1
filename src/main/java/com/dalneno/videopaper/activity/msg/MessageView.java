/*
 * Holder for a result view and a plugin Handler, both public and mutable. Each create overload
 * fills the fields it is given and leaves the other null, so readers must null-check whichever
 * field they use. The setters can replace either value later.
 */
package com.dalneno.videopaper.activity.msg;

import android.os.Handler;
import android.view.View;

public class MessageView {
    public View   resultView;
    public Handler pluginHandler;
    public static MessageView create(View resultView) {

        MessageView messageView = new MessageView();
        messageView.resultView = resultView;
        return messageView;
    }

    public static MessageView create(Handler pluginHandler) {

        MessageView messageView = new MessageView();
        messageView.pluginHandler = pluginHandler;
        return messageView;
    }

    public static MessageView create(View resultView, Handler pluginHandler) {

        MessageView messageView = new MessageView();
        messageView.resultView = resultView;
        messageView.pluginHandler = pluginHandler;
        return messageView;
    }

    public void setResultView(View resultView) {
        this.resultView = resultView;
    }

    public void setPluginHandler(Handler pluginHandler) {
        this.pluginHandler = pluginHandler;
    }
}
