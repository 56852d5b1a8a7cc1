/*
 * Defines the Binder contract through which callers query a download-management service for its
 * liveness and for download task data as strings. A caller passes an IBinder to Stub.asInterface,
 * which returns the in-process implementation directly or wraps a remote binder in a Proxy. Each
 * Proxy method writes the interface token and any string argument into a Parcel, sends it with a
 * fixed transaction code, then reads back an exception marker and the result. On the service side,
 * Stub.onTransact switches on that code, checks the token, reads arguments in the same order,
 * calls the concrete implementation and writes the reply. Both ends must agree on the descriptor,
 * the codes and the field order.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 对应手机安装的下载管理插件，返回下载信息
 */
public interface IPluginDownloadForwardService extends IInterface {

    /**
     * 下载管理服务是否存活
     * @throws android.os.RemoteException
     */
    public boolean isServiceAlive() throws RemoteException;

    /**
     * 返回下载任务
     * @throws android.os.RemoteException
     */
    public String getData(String extra) throws RemoteException;

    /**
     * 返回下载任务列表
     * @throws android.os.RemoteException
     */
    public String getDownloadTasks() throws RemoteException;

    /**
     * 返回下载任务
     * @throws android.os.RemoteException
     */
    public String getDownloadTaskById(String taskid) throws RemoteException;

    /**
     * Service implementations subclass this and supply the four interface methods, and the Binder
     * framework delivers incoming calls to onTransact.
     */
    abstract class Stub extends Binder implements IPluginDownloadForwardService {

        /**
         * Written as the token by every proxy call, checked by enforceInterface on receipt, and
         * returned for descriptor queries, so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.nd.hilauncherdev.webconnect.downloadmanage.model.IPluginDownloadForwardService";

        /**
         * Codes run from FIRST_CALL_TRANSACTION plus 0 to plus 3, and changing the numbering on
         * one side only would send calls to the wrong method.
         */
        static final int TRANSACTION_isServiceAlive = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_getData = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getDownloadTasks = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getDownloadTaskById = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so same-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.nd.hilauncherdev.webconnect.downloadmanage
         * .model.IPluginDownloadForwardService interface, generating a proxy if
         * needed.
         */
        public static IPluginDownloadForwardService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A non-null match means the service lives in this process, so its own object is
            // returned; otherwise a proxy forwards every call across the binder.
            if (((iin != null) && (iin instanceof IPluginDownloadForwardService))) {
                return ((IPluginDownloadForwardService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query without enforcing the token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isServiceAlive: {
                    // enforceInterface throws a SecurityException when the caller's token differs
                    // from DESCRIPTOR, so the method is never invoked for a mismatched interface.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isServiceAlive();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, which the proxy
                    // turns back by testing for nonzero.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getData: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in exactly the order the proxy wrote them, token first
                    // and then the string.
                    String extra = data.readString();
                    String result = this.getData(extra);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDownloadTasks: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getDownloadTasks();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDownloadTaskById: {
                    data.enforceInterface(DESCRIPTOR);
                    String taskid = data.readString();
                    String result = this.getDownloadTaskById(taskid);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Unrecognized codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPluginDownloadForwardService {

            /**
             * Binder of the service process, and every proxy call is a transaction on it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 下载管理服务是否存活
             */
            public boolean isServiceAlive() throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    this.mRemote.transact(TRANSACTION_isServiceAlive, _data, _reply, 0);
                    // Rethrows any exception the service side wrote into the reply, so the result
                    // is read only after a successful call.
                    _reply.readException();
                    // Example: the service returns true, onTransact writes 1, and 0 != 1 gives
                    // true here.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 返回下载任务
             */
            public String getData(String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String downloadData;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument follows the token, matching the read order in onTransact.
                    _data.writeString(extra);
                    this.mRemote.transact(TRANSACTION_getData, _data, _reply, 0);
                    _reply.readException();
                    downloadData = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return downloadData;
            }

            /**
             * 返回下载任务列表
             */
            public String getDownloadTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String downloadData;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This call carries no argument beyond the interface token.
                    this.mRemote.transact(TRANSACTION_getDownloadTasks, _data, _reply, 0);
                    _reply.readException();
                    downloadData = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return downloadData;
            }

            /**
             * 返回下载任务
             */
            public String getDownloadTaskById(String taskid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String downloadData;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskid);
                    this.mRemote.transact(TRANSACTION_getDownloadTaskById, _data, _reply, 0);
                    _reply.readException();
                    // The returned string is whatever the service wrote with writeString, read
                    // back unchanged.
                    downloadData = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return downloadData;
            }
        }
    }
}
