/*
 * Receives an SDK outcome: plain success, a login or pay result, or failure.
 */
package com.obnedex.sdk;

public interface Callback {

    void success();
    void success(LoginResult result);
    void success(PayResult result);
    void failed();

}
