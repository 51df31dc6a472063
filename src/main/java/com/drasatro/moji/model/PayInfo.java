/*
 * Mutable, Serializable holder of a single pay type code, so it can be passed as an Intent extra.
 */
package com.drasatro.moji.model;

import java.io.Serializable;

/**
 * What is being paid for: the order type sent with the order (2/3/4, or 21/31/41 at the reduced
 * price).
 */
public class PayInfo implements Serializable {
    private int payType;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
