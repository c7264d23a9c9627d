/*
 * Defines a Binder interface with a single call, getServiceName, usable inside one process or
 * across processes. Stub is the service side: it registers itself under DESCRIPTOR and answers
 * transactions in onTransact. asInterface gives callers either that local Stub or a Proxy, which
 * packs the call into Parcels and sends it through transact. Default returns null and can serve as
 * the fallback passed to setDefaultImpl.
 */
package com.belritra.sixbuses;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 使用AIDL实现进程间通讯。
 */
public interface ProcessService extends IInterface {

    String getServiceName() throws RemoteException;

    /**
     * Local implementation for ProcessService.
     */
    abstract class Stub extends Binder implements ProcessService {
        /**
         * Both sides must use the same descriptor: the proxy writes it as the interface token and
         * onTransact checks it.
         */
        private static final String DESCRIPTOR = "com.belritra.sixbuses.ProcessService";

        /**
         * The transaction code shared by Proxy.getServiceName and onTransact.
         */
        static final int TRANSACTION_getServiceName = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering here lets queryLocalInterface in asInterface return the Stub itself when
            // caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ProcessService interface,
         * generating a proxy if needed.
         */
        public static ProcessService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ProcessService) {
                return (ProcessService) iin;
            }

            // For a remote binder, a new Proxy is built on every call.
            return new ProcessService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_getServiceName: {
                    // Throws SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getServiceName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ProcessService {
            private IBinder mRemote;
            /**
             * Fallback implementation used when the remote call is not handled.
             */
            public static ProcessService sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getServiceName() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(ProcessService.Stub.TRANSACTION_getServiceName, _data, _reply, 0);
                    // When the remote side did not handle the code and a default implementation is
                    // set, the call is served locally instead.
                    if (!_status && ProcessService.Stub.getDefaultImpl() != null) {
                        return ProcessService.Stub.getDefaultImpl().getServiceName();
                    }
                    // Rethrows an exception reported by the remote side before the result string
                    // is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Parcels come from a shared pool, so both are returned in finally, on the
                    // early default-impl return and on exceptions alike.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Sets the default implementation of an interface.
         *
         * 用于为接口设置默认实现
         *
         */
        public static boolean setDefaultImpl(ProcessService impl) {
            // The default can be set only once. Passing null leaves it unset and returns false.
            if (ProcessService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ProcessService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Retrieves the default implementation of an interface.
         *
         * 用于获取接口默认实现
         *
         */
        public static ProcessService getDefaultImpl() {
            return ProcessService.Stub.Proxy.sDefaultImpl;
        }
    }

    class Default implements ProcessService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getServiceName() throws RemoteException {
            return null;
        }
    }
}
