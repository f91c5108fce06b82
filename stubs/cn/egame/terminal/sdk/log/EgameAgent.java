// Stand-in for the Egame SDK's analytics agent, which is not served: it logs each call under the
// tag EgameAgent and sends nothing.
package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EgameAgent {
    public static void onEvent(Context context, String event) {
        Log.v("EgameAgent", "onEvent " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> data) {
        Log.v("EgameAgent", "onEvent " + event + " " + data);
    }

    public static void onPause(Context context) {
        Log.v("EgameAgent", "onPause");
    }

    public static void onResume(Context context) {
        Log.v("EgameAgent", "onResume");
    }
}
