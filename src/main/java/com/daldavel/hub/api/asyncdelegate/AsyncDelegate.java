/*
 * Callback base whose success and failure hooks do nothing unless overridden.
 */
package com.daldavel.hub.api.asyncdelegate;

public abstract class AsyncDelegate {

    public void onSuccess(Object obj) {

    }
    public void onFail(Object obj, String error_code, String error_msg) {

    }


}
