/*
 * Passes download-task queries to a download service in the host package through an AIDL
 * interface. The first getInstance call creates the single instance and starts an asynchronous
 * bind, and the connection callbacks set or clear the proxy. Until the proxy is connected, and
 * after a disconnect, every query returns a fallback value (false or "") and does not throw.
 * getProgress and getState read a field from the JSON returned by getDownloadTaskById and fall
 * back to 0 and 6 when the call or the parse fails.
 */
package com.video.dalneno.videopaper.plugin.dowload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalneno.corelib.app.AppConfig;
import com.nd.hilauncherdev.webconnect.downloadmanage.model.IPluginDownloadForwardService;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadForwardClient implements IPluginDownloadForwardService{

    /**
     * Created by the first getInstance call; later calls reuse it and ignore their context
     * argument, so the first caller's context is the one that performs the bind.
     */
    private static DownloadForwardClient instance;

    /**
     * Holds the remote proxy only while connected; null before onServiceConnected runs and after
     * onServiceDisconnected, which makes every query return its fallback.
     */
    private IPluginDownloadForwardService forwardService;
    private ServiceConnection connection;

    private DownloadForwardClient(Context context) {
        bindForwardService(context);
    }

    public static DownloadForwardClient getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadForwardClient(context);
        }
        return instance;
    }

    public void bindForwardService(Context context) {
        // The connection object is made once and reused, so calling bindForwardService again
        // passes the same ServiceConnection to bindService.
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    forwardService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    forwardService = IPluginDownloadForwardService.Stub
                            .asInterface(service);
                }
            };
        }

        try {
            // The action is the host package name plus ".FORWARD_SERVICE", and setPackage limits
            // the match to that package. If bindService throws, the stack trace is printed and
            // forwardService stays null.
            Intent intent = new Intent(AppConfig.HOST_PACKAGE_NAME + ".FORWARD_SERVICE");
            intent.setPackage(AppConfig.HOST_PACKAGE_NAME);
            context.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public IBinder asBinder() {
        // Returns null because this object is a local wrapper that delegates to the proxy; it is
        // not a binder itself.
        return null;
    }

    @Override
    public boolean isServiceAlive() throws RemoteException {
        if (forwardService != null)
            return forwardService.isServiceAlive();

        return false;
    }

    @Override
    public String getData(String opt) throws RemoteException {
        if (forwardService != null)
            return forwardService.getData(opt);

        return "";
    }

    @Override
    public String getDownloadTasks() throws RemoteException {
        if (forwardService != null)
            return forwardService.getDownloadTasks();

        return "";
    }

    @Override
    public String getDownloadTaskById(String identification) throws RemoteException {
        if (forwardService != null)
            return forwardService.getDownloadTaskById(identification);

        return "";
    }

    /**
     * While unbound, getDownloadTaskById returns "", and new JSONObject("") throws JSONException,
     * so the result is 0. A task whose JSON has no "progress" key also gives 0, through optInt.
     */
    public int getProgress(String packageName) {
        try {
            String downloadTask = getDownloadTaskById(packageName);
            return new JSONObject(downloadTask).optInt("progress");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * The fallback of 6 covers only a remote failure or unparsable JSON; a parsed object without a
     * "state" key gives optInt's 0, not 6.
     */
    public int getState(String packageName) {
        try {
            String downloadTask = getDownloadTaskById(packageName);
            return new JSONObject(downloadTask).optInt("state");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 6;
    }
}
