// Stand-in for the Hyphenate customer-service SDK (not served): the answer to register and login.
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
