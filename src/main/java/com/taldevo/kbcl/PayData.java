/*
 * Holds the pay request fields that Gson fills by name from the game's JSON.
 */
package com.taldevo.kbcl;

public class PayData {
    public String amount;
    public String info;
    public String order_no;
    public String params;
}
