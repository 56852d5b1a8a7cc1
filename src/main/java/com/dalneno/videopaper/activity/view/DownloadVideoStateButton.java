package com.dalneno.videopaper.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.widget.download.DownloadReceiverBase;
import com.dalneno.corelib.widget.download.DownloadStateCallback;

/**
 * The download button of a video page: it shows the state of the video's download, which its
 * presenter reports (0 downloading with a progress, 1 paused, 3 or -6 done, 4 waiting, 6 or 7 not
 * started or failed, 8 started, 9 an ad, -1/-2/-3/-4 preparing, invalid, ready, done before). A
 * tap goes to the click listener first; when it does not take it, the presenter starts, pauses or
 * continues the download (its onPause).
 */
public class DownloadVideoStateButton extends TextView implements DownloadStateCallback, View.OnClickListener {

    public interface OnDownloadStateClickListener {
        boolean onStateClick(int state);
    }

    public interface OnDownloadStateChangedListener {
        boolean onStateChanged(String identification, String filepath, int state);
    }

    private final SparseArray<String> labels = new SparseArray<>();
    private DownloadReceiverBase presenter;
    private OnDownloadStateClickListener clickListener;
    private OnDownloadStateChangedListener changedListener;
    /**
     * Starts at 6 (not started) until initDownAction or a broadcast sets a state.
     */
    private int state = 6;
    private int progress;
    private String identification;
    private String localPath;

    public DownloadVideoStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // initData runs inside the constructor, before a subclass's own field initializers. An
        // override must not rely on those fields.
        initData();
    }

    /** Sets up the labels; subclasses change them with updateStateMapping. */
    protected void initData() {
        refresh();
    }

    /**
     * A later call for the same state replaces its label. A state with no label shows empty text,
     * except 0, which always shows the progress.
     */
    public void updateStateMapping(int state, String label) {
        labels.put(state, label);
        refresh();
    }

    public void setPresenter(DownloadReceiverBase presenter) {
        this.presenter = presenter;
    }

    public void setOnDownloadStateClickListener(OnDownloadStateClickListener listener) {
        clickListener = listener;
    }

    public void setOnDownloadStateChangedListener(OnDownloadStateChangedListener listener) {
        changedListener = listener;
    }

    /** Readies the presenter for the video and listens for its download's broadcasts. */
    public void prepare(DownloadTask task, int videoType) {
        // Without a presenter nothing is registered, and the button keeps its state.
        if (presenter == null) return;
        final String resId = String.valueOf(task.resId);
        // Drops the earlier registration before making a new one, so a repeated prepare listens
        // for the new video.
        presenter.unregisterReceiver(getContext());
        presenter.registerReceiver(getContext(), new DownloadReceiverBase.DownloadFilter() {
            @Override
            public boolean accept(String identification) {
                // Only broadcasts whose identification gives the task's resId through
                // VideoParams.extractAfterAt reach this button.
                return resId.equals(VideoParams.extractAfterAt(identification));
            }
        });
        presenter.updateProgress(task, videoType);
    }

    /** Shows the video as downloaded when its file is at path. */
    public void initDownAction(String path) {
        localPath = path;
        boolean downloaded = FileUtils.exists(path);
        // A file at path shows 3 at 100. No file shows 6 at 0, whatever was shown before.
        setCurrentState(downloaded ? 3 : 6, downloaded ? 100 : 0);
    }

    /** Where the download being started will be saved. */
    public void monitorNewDownload(String path) {
        localPath = path;
    }

    public boolean checkIsDowningStr(Context context) {
        return state == 0;
    }

    public void pauseDownload() {
        if (presenter != null) presenter.onResume();
    }

    @Override
    public void onClick(View v) {
        // A listener that returns true takes the tap and the presenter is left alone. The
        // presenter acts only once its ready flag is set.
        if (clickListener != null && clickListener.onStateClick(state)) return;
        if (presenter != null && presenter.ready) presenter.onPause();
    }

    @Override
    public void updateState(int state) {
        this.state = state;
        refresh();
    }

    @Override
    public int getCurrentState() {
        return state;
    }

    @Override
    public void setCurrentState(int state, int progress) {
        // progress must be stored before updateState, because refresh reads it when the state is
        // 0.
        this.progress = progress;
        updateState(state);
        // The listener hears every state set this way. It gets the last identification a broadcast
        // gave, which is null before any broadcast, and localPath.
        if (changedListener != null) changedListener.onStateChanged(identification, localPath, state);
    }

    private void refresh() {
        String label = labels.get(state);
        // State 0 shows the progress as a percent, e.g. 42 gives "42%".
        setText(state == 0 ? progress + "%" : label == null ? "" : label);
    }

    @Override
    public void onDLDownloading(int progress, String identification, String downloadURL) {
        this.identification = identification;
        setCurrentState(0, progress);
    }

    @Override
    public void onDLWaitting(String identification, String downloadURL) {
        this.identification = identification;
        // Waiting, failed and paused keep the last progress. Start and cancel reset it to 0, and
        // finished sets it to 100.
        setCurrentState(4, progress);
    }

    @Override
    public void onDLStart(String identification, String downloadURL) {
        this.identification = identification;
        setCurrentState(8, 0);
    }

    @Override
    public void onDLFinished(String identification, String downloadURL) {
        this.identification = identification;
        setCurrentState(3, 100);
    }

    @Override
    public void onDLFailed(String identification, String downloadURL) {
        this.identification = identification;
        setCurrentState(7, progress);
    }

    @Override
    public void onDLPause(String identification, String downloadURL) {
        this.identification = identification;
        setCurrentState(1, progress);
    }

    @Override
    public void onDLCancel(String identification, String downloadURL) {
        this.identification = identification;
        setCurrentState(6, 0);
    }
}
