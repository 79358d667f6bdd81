/*
 * Fieldless result type that onPay hands to a callback's success(PayResult).
 */
package com.obnedex.sdk;

public class PayResult {
}
