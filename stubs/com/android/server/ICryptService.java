/*
 * Stand-in for the phone's own crypt system service interface (a part of the device,
 * which can't be had here), in the shape its AIDL gives the caller.
 */
package com.android.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICryptService extends IInterface {

    String getEncryptInfor(int type, String random) throws RemoteException;

    abstract class Stub extends Binder implements ICryptService {
        private static final String DESCRIPTOR = "com.android.server.ICryptService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICryptService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ICryptService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
