package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** Stand-in for Google Play services' AdvertisingIdClient: one random id for the whole process. */
public class AdvertisingIdClient {

    private static final Info info = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context) {
        return info;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
