package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * one download: what to fetch, where to save it, and its state (0 downloading, 1 paused, 2 cancelled,
 * 3 finished, 4 waiting, 6 none, 7 failed, 8 started) and progress in percent.
 */
public class BaseDownloadInfo {

    public volatile int progress;
    private volatile int state = 6;
    private final String identification;
    private final int fileType;
    private final String downloadUrl;
    private final String title;
    private final String savedDir;
    private final String savedName;
    private final String iconPath;
    private HashMap<String, String> additionInfo = new HashMap<>();
    private String disId;
    private int disSp;
    private boolean noNotification;
    boolean silent;
    private long beginTime;

    public BaseDownloadInfo(String identification, int fileType, String downloadUrl, String title, String savedDir,
                            String savedName, String iconPath) {
        this.identification = identification;
        this.fileType = fileType;
        this.downloadUrl = downloadUrl;
        this.title = title;
        this.savedDir = savedDir;
        this.savedName = savedName;
        this.iconPath = iconPath;
    }

    public String getIdentification() { return identification; }
    public int getFileType() { return fileType; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getTitle() { return title; }
    public String getSavedDir() { return savedDir; }
    public String getSavedName() { return savedName; }
    public String getIconPath() { return iconPath; }
    public boolean getIsSilent() { return silent; }
    public int getState() { return state; }
    void setState(int state) { this.state = state; }

    public String getFilePath() {
        return (savedDir == null ? "" : savedDir) + savedName;
    }

    public HashMap<String, String> getAdditionInfo() {
        return additionInfo;
    }

    public void setAdditionInfo(HashMap<String, String> additionInfo) {
        this.additionInfo = additionInfo == null ? new HashMap<String, String>() : additionInfo;
    }

    /** The addition info as a JSON object of strings. */
    public void setAdditionInfo(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        additionInfo = map;
    }

    public void modifyAdditionInfo(Context context, HashMap<String, String> additionInfo) {
        setAdditionInfo(additionInfo);
    }

    public void setDisId(String disId) { this.disId = disId; }
    public void setDisSp(int disSp) { this.disSp = disSp; }
    public void setNoNotification() { this.noNotification = true; }

    public void setBeginTime(Context context, long beginTime) {
        this.beginTime = beginTime;
    }

    /** A new task waits until a worker takes it. */
    public void initState(Context context) {
        state = 4;
        progress = 0;
    }

    /** The stand-in downloads one file a task, so there are no sub-files to list or delete. */
    public void initSubDownloadInfoList() {
    }

    public void deleteFileList() {
    }
}
