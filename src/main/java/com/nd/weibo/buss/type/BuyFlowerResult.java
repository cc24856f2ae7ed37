/*
 * Mutable holder for a purchase outcome: coin and spend are floats, flower an integer count. All
 * three start at zero and change only through their setters.
 */
package com.nd.weibo.buss.type;

/**
 * Result info for buy flower process.
 * 
 */
public class BuyFlowerResult implements BaseType {

    private float coin = 0;
    
    private int flower = 0;
    
    private float spend = 0;
    
    public float getCoin() {
        return coin;
    }

    public void setCoin(float coin) {
        this.coin = coin;
    }

    public int getFlower() {
        return flower;
    }

    public void setFlower(int flower) {
        this.flower = flower;
    }

    public float getSpend() {
        return spend;
    }

    public void setSpend(float spend) {
        this.spend = spend;
    }
}
