/*
 * Stand-in for the account sign-in service's pending result (the service can't be had here).
 */
package com.aliyun.ams.tyid;

public class TYIDManagerFuture<V> {
    private final V mResult;

    TYIDManagerFuture(V result) {
        mResult = result;
    }

    public V getResult() {
        return mResult;
    }
}
