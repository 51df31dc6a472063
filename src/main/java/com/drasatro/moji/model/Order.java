/*
 * Immutable message: the bought VIP type is set once in the constructor and then only read.
 */
package com.drasatro.moji.model;

/**
 * EventBus message posted after a paid order: the VIP type bought (1 half year, 2 year,
 * 3 lifetime).
 */
public class Order {
    private final int vipType;

    public Order(int vipType) {
        this.vipType = vipType;
    }

    public int getVipType() {
        return vipType;
    }
}
