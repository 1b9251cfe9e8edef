/*
 * Stand-in for the account sign-in service (it can't be had here): signed out until
 * signIn is called by a test or by the example, as the host's part.
 */
package com.aliyun.ams.tyid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class TYIDManager {
    private static final int CODE_LOGGED_IN = 200;
    private static final int CODE_NOT_LOGGED_IN = -101;
    private static final TYIDManager sInstance = new TYIDManager();

    private String mUserId;
    private int mUserTag4;

    public static TYIDManager get(Context context) {
        return sInstance;
    }

    public void signIn(String userId, int userTag4) {
        mUserId = userId;
        mUserTag4 = userTag4;
    }

    public void signOut() {
        mUserId = null;
    }

    public int yunosGetLoginState() {
        return mUserId != null ? CODE_LOGGED_IN : CODE_NOT_LOGGED_IN;
    }

    public TYIDManagerFuture<Bundle> yunosGetUserInfo(Object callback, Handler handler) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", yunosGetLoginState());
        if (mUserId != null) {
            bundle.putString("yunos_userid", mUserId);
            bundle.putInt("yunos_usertag4", mUserTag4);
        }
        return new TYIDManagerFuture<Bundle>(bundle);
    }
}
