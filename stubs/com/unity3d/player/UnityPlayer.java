package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** Stand-in for Unity's player view: UnitySendMessage only writes the message to the log. */
public class UnityPlayer extends View {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + object + " " + method + " " + message);
    }
}
