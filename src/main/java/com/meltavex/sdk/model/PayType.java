package com.meltavex.sdk.model;

import com.meltavex.sdk.R;

/**
 * Pay channels: the id the server knows them by and the description shown to the user.
 */
public enum PayType {
    GOOGLE_PLAY(1, R.string.pay_type_google_play);

    private final int id;
    private final int desID;

    PayType(int id, int desID) {
        this.id = id;
        this.desID = desID;
    }

    public int getID() {
        return id;
    }

    public int getDesID() {
        return desID;
    }
}
