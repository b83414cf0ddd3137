/*
 * Holds one order entry of the check-sign list in three public, mutable string fields.
 */
package com.lorrato.guide.newadd;

public class CheckSign {

    public String mOrderId;
    public String id;
    public String continue_recording;

    public CheckSign(String mOrderId,String id,String continue_recording) {
        this.id = id;
        this.mOrderId = mOrderId;
        this.continue_recording = continue_recording;
    }
}
