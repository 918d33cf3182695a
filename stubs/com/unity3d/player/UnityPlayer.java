// Stand-in for Unity's UnityPlayer (the engine, which is not rebuilt): a message
// that the plug-ins send to a GameObject is logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
