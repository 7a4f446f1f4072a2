/*
 * Holds donation totals that Gson parses from JSON through the annotated keys.
 */
package com.qualetro.cooldp.model;

import com.google.gson.annotations.SerializedName;

public class DonateStats {
    @SerializedName("money")
    private float money;

    @SerializedName("users")
    private int users;

    @SerializedName("trades")
    private int trades;

    @SerializedName("moneyCost")
    private float moneyCost;

    @SerializedName("noMoney")
    private boolean noMoney;

    public float getMoney() {
        return money;
    }

    public int getTrades() {
        return trades;
    }

    public float getMoneyCost() {
        return moneyCost;
    }

    public boolean isNoMoney() {
        return noMoney;
    }

    /**
     * Counts as valid only when money, users and trades are all above zero. users has no getter
     * and is read only here.
     */
    public boolean isValid() {
        return money > 0 && users > 0 && trades > 0;
    }
}
