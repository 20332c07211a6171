/*
 * Turns a MessageException into a fail callback, through one lazily created shared instance. A
 * null listener, or a listener that is not an IFailListener, gets nothing and the exception is
 * dropped.
 */
package com.rallezo.pocketplayer;

import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;

public class ExceptionHander {
    private static ExceptionHander instance;

    public static ExceptionHander getInstance() {
        if (instance == null) {
            instance = new ExceptionHander();
        }
        return instance;
    }

    public void handerException(MessageException me, IAction.IResultListener resultListener) {
        if (null != resultListener) {
            if (resultListener instanceof IAction.IFailListener) {
                int id = me.getResID();
                // A resource id of -1 means the exception carries no message resource, so the
                // generic unknown-error string is passed instead.
                if (id == -1) {
                    id = R.string.common_error_unknow;
                }
                ((IAction.IFailListener) resultListener).onFail(id, me.getErrCode(),
                        me.getmErrorMsg(), me.getmModule(), me.getmMethod());
            }
        }

    }

}
