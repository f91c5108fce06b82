// Stand-in for the Egame pay SDK, a billing service that is not served and not rebuilt. It logs
// what it is handed under the tag EgamePay and never takes a payment: every pay fails.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {
    public static void init(Activity activity) {
        Log.v("EgamePay", "init");
    }

    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
        Log.v("EgamePay", "pay " + params);
        // No billing service is here: every pay fails with the code -1.
        listener.payFailed(params, -1);
    }

    public static void exit(Activity activity, EgameExitListener listener) {
        Log.v("EgamePay", "exit");
        listener.exit();
    }

    public static void moreGame(Activity activity) {
        Log.v("EgamePay", "moreGame");
    }
}
