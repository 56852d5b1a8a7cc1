/*
 * Specialises the generic share dialog for DownloadTask items by passing the context, task and
 * share dispatcher straight to ShareDialog, with no added behaviour.
 */
package com.dalneno.videopaper.activity.widget.panel;

import android.content.Context;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.share.ShareDialog;
import com.dalneno.corelib.share.channel.ShareDispatcher;

public class ResourcePanel extends ShareDialog<DownloadTask> {

    public ResourcePanel(Context context, DownloadTask task, ShareDispatcher shareDispatcher) {
        super(context, task, shareDispatcher);
    }

}
