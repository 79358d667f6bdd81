/*
 * Five public login strings; the game receives them as JSON in this order.
 */
package com.obnedex.sdk;

public class LoginResult {
    public String uid;
    public String token;
    public String time;
    public String code;
    public String sign;
}
