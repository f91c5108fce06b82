/*
 * Connects a Unity game to the Egame payment SDK and Umeng game analytics. onCreate loads
 * paycode.properties from the app assets into PayCodeMap. It then sends platform settings to the
 * Unity object "PlatformSetting" through UnitySendMessage and initializes EgamePay. Pay turns a
 * pay-code index into a pay code and records which Unity object and method should hear the result;
 * order moves the purchase onto the UI thread, and PayInSdk reports a success back to that object.
 * The remaining public methods cover exit, more-games, an about dialog, version data and analytics
 * events, and the lifecycle overrides pass pause and resume to both analytics agents.
 */
package com.galrozo.feichaibrother.egame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set by Pay and read by order; it is null when the index passed to Pay has no entry in
     * PayCodeMap.
     */
    private static String LEASE_PAYCODE = "";
    /**
     * The SDK listener reads these two statics when it fires rather than when the purchase starts,
     * so the success message goes to whatever the most recent Pay call stored.
     */
    public static String UnityGameObjectName = "";
    public static String UnityCallBackName = "";
    private static String APPID = "";
    private static String APPKEY = "";
    /**
     * Holds pay codes under the keys "1" to "15" plus display and config values copied from
     * paycode.properties; a property missing from the file is stored as a null value.
     */
    private Map<String, String> PayCodeMap = new HashMap<>();
    /**
     * Both this and activity are set to the activity itself in onCreate, and everything that reads
     * assets or builds dialogs depends on that having happened first.
     */
    private Context context = null;
    private Activity activity = null;

    /**
     * Any exception, such as a missing asset, is only printed, so PayCodeMap may stay empty or
     * partly filled and later lookups return null.
     */
    private void InitPayCode() {
        Properties temp_item_prop = new Properties();
        try {
            InputStream temp_item_InputStream = this.context.getAssets().open("paycode.properties");
            temp_item_prop.load(temp_item_InputStream);
            temp_item_InputStream.close();
            APPID = temp_item_prop.getProperty("appid");
            APPKEY = temp_item_prop.getProperty("appkey");
            // Maps each index string to its property, for example key "3" to the value of
            // paycode_3; Pay looks up these same index strings.
            for (int i = 1; i <= 15; i++) {
                this.PayCodeMap.put(String.valueOf(i), temp_item_prop.getProperty("paycode_" + i));
            }
            this.PayCodeMap.put("show_more_btn", temp_item_prop.getProperty("show_more_btn"));
            this.PayCodeMap.put("show_about_btn", temp_item_prop.getProperty("show_about_btn"));
            this.PayCodeMap.put("app_name", temp_item_prop.getProperty("app_name"));
            this.PayCodeMap.put("develop_company_name", temp_item_prop.getProperty("develop_company_name"));
            this.PayCodeMap.put("publish_company_name", temp_item_prop.getProperty("publish_company_name"));
            this.PayCodeMap.put("tele_number", temp_item_prop.getProperty("tele_number"));
            this.PayCodeMap.put("platform_type", temp_item_prop.getProperty("platform_type"));
            this.PayCodeMap.put("version_name", temp_item_prop.getProperty("version_name"));
            this.PayCodeMap.put("app_type", temp_item_prop.getProperty("app_type"));
            this.PayCodeMap.put("disclaimer", temp_item_prop.getProperty("disclaimer"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // com.unity3d.player.UnityPlayerActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMGameAgent.setDebugMode(false);
        UMGameAgent.init(this);
        this.activity = this;
        this.context = this;
        // Must come after context is assigned, because InitPayCode opens the asset through
        // this.context.
        InitPayCode();
        // platform_type must be present, since equals is called on the value looked up here.
        // YiDong maps to "0", DianXin to "1", LianTong to "2", and any other value falls back to
        // "0".
        if (this.PayCodeMap.get("platform_type").equals("YiDong")) {
            UnityPlayer.UnitySendMessage("PlatformSetting", "SetPlatformType", "0");
        } else if (this.PayCodeMap.get("platform_type").equals("DianXin")) {
            UnityPlayer.UnitySendMessage("PlatformSetting", "SetPlatformType", "1");
        } else if (this.PayCodeMap.get("platform_type").equals("LianTong")) {
            UnityPlayer.UnitySendMessage("PlatformSetting", "SetPlatformType", "2");
        } else {
            UnityPlayer.UnitySendMessage("PlatformSetting", "SetPlatformType", "0");
        }
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetShowMoreGame", this.PayCodeMap.get("show_more_btn"));
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetShowAboutInfo", this.PayCodeMap.get("show_about_btn"));
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetTelephoneNumber", this.PayCodeMap.get("tele_number"));
        // These three settings are fixed values and do not come from the properties file.
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetChannelType", "0");
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetPayVersionType", "2");
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetPayVersionEnable", "true");
        EgamePay.init(this);
    }

    /**
     * Returns a JSON string with Version and VersionIndex from payversion.properties. On org.json,
     * putting a null value removes the key, so a missing property leaves its key out, and a load
     * failure yields "{}".
     */
    private String GetJsonData() {
        JSONObject temp_json = new JSONObject();
        Properties temp_item_prop = new Properties();
        try {
            InputStream temp_item_InputStream = this.context.getAssets().open("payversion.properties");
            temp_item_prop.load(temp_item_InputStream);
            temp_item_InputStream.close();
            temp_json.put("Version", temp_item_prop.getProperty("Version"));
            temp_json.put("VersionIndex", temp_item_prop.getProperty("VersionIndex"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp_json.toString();
    }

    /**
     * paycode_index is the string form of the number, such as "3"; the game object and callback
     * names are stored before order runs so the listener can find them.
     */
    public void Pay(String paycode_index, String gameobject_name, String callback_name) {
        UnityGameObjectName = gameobject_name;
        UnityCallBackName = callback_name;
        LEASE_PAYCODE = this.PayCodeMap.get(paycode_index);
        order();
    }

    public void order() {
        // Copies the static into a final local so the runnable can capture it.
        final String paycode = LEASE_PAYCODE;
        // runOnUiThread runs the runnable at once if called on the UI thread; otherwise it queues
        // it there.
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    HashMap<String, String> payParamsMap = new HashMap<>();
                    // The pay code is taken when the runnable is posted, so a later Pay call made
                    // before it runs does not replace it.
                    payParamsMap.put("toolsAlias", paycode);
                    payParamsMap.put("priority", "sms");
                    payParamsMap.put("useSmsPay", "true");
                    MainActivity.this.PayInSdk(payParamsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only paySuccess sends a message to Unity. Failure and cancel only log and record an
     * analytics event, so the Unity callback never receives a non-success result.
     */
    private void PayInSdk(HashMap<String, String> payParamsMap) {
        EgamePay.pay(this.activity, payParamsMap, new EgamePayListener() {
            @Override // cn.egame.terminal.paysdk.EgamePayListener
            public void paySuccess(Map<String, String> params) {
                Log.v("Unity", "购买成功！");
                EgameAgent.onEvent(MainActivity.this.activity, "payment success");
                UnityPlayer.UnitySendMessage(MainActivity.UnityGameObjectName, MainActivity.UnityCallBackName, "Success");
            }

            @Override // cn.egame.terminal.paysdk.EgamePayListener
            public void payFailed(Map<String, String> params, int errorInt) {
                Log.v("Unity", "购买失败！");
                Log.v("Unity", "错误代码：" + errorInt);
                HashMap<String, String> dataMap = new HashMap<>();
                // The numeric error code is stored as a string under the key errorInt, for example
                // 5 becomes "5".
                dataMap.put("errorInt", String.valueOf(errorInt));
                EgameAgent.onEvent(MainActivity.this.activity, "errorInt", dataMap);
            }

            @Override // cn.egame.terminal.paysdk.EgamePayListener
            public void payCancel(Map<String, String> params) {
                Log.v("Unity", "购买取消！");
                EgameAgent.onEvent(MainActivity.this.activity, "payment cancelled");
            }
        });
    }

    /**
     * Reads payversion.properties again on every call and sends the JSON to PlatformSetting's
     * UpdatePayVersionData.
     */
    public void UpdatePayVersionData() {
        UnityPlayer.UnitySendMessage("PlatformSetting", "UpdatePayVersionData", GetJsonData());
    }

    public void JustInit() {
        Log.v("Unity", "JustInit");
    }

    /**
     * The activity finishes only when the SDK calls exit on the listener; cancel does nothing, so
     * the game keeps running.
     */
    public void OnExitGame() {
        Log.v("Unity", "OnGameExit");
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                EgamePay.exit(MainActivity.this.activity, new EgameExitListener() {
                    @Override // cn.egame.terminal.paysdk.EgameExitListener
                    public void cancel() {
                    }

                    @Override // cn.egame.terminal.paysdk.EgameExitListener
                    public void exit() {
                        MainActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * The SDK call is made on the UI thread through runOnUiThread.
     */
    public void OnMoreGame() {
        Log.v("Unity", "OnMoreGame");
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                EgamePay.moreGame(MainActivity.this.activity);
            }
        });
    }

    public void OnAboutInfo() {
        Log.v("Unity", "OnAboutInfo");
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // These start empty so that if decoding throws, the dialog still opens and those
                // fields show nothing after their labels.
                String AppName_En = "";
                String DevelopCompanyName_En = "";
                String PublishCompanyName_En = "";
                String AppType_En = "";
                String Disclaimer_En = "";
                try {
                    // Properties are loaded as ISO-8859-1; re-decode the raw bytes as UTF-8
                    AppName_En = new String(MainActivity.this.PayCodeMap.get("app_name").getBytes("ISO-8859-1"), "utf-8");
                    DevelopCompanyName_En = new String(MainActivity.this.PayCodeMap.get("develop_company_name").getBytes("ISO-8859-1"), "utf-8");
                    PublishCompanyName_En = new String(MainActivity.this.PayCodeMap.get("publish_company_name").getBytes("ISO-8859-1"), "utf-8");
                    AppType_En = new String(MainActivity.this.PayCodeMap.get("app_type").getBytes("ISO-8859-1"), "utf-8");
                    Disclaimer_En = new String(MainActivity.this.PayCodeMap.get("disclaimer").getBytes("ISO-8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // tele_number and version_name are shown as loaded, without the UTF-8 re-decoding
                // used for the other fields. The items list has no click handler.
                new AlertDialog.Builder(MainActivity.this.context).setTitle("关于信息").setItems(new String[]{"游戏名称：" + AppName_En, "应用类型：" + AppType_En, "开发商：" + DevelopCompanyName_En, "发行商：" + PublishCompanyName_En, "客服电话：" + MainActivity.this.PayCodeMap.get("tele_number"), "免责声明：" + Disclaimer_En, "版本号：" + MainActivity.this.PayCodeMap.get("version_name")}, null).setNegativeButton("确定", null).show();
            }
        });
    }

    /**
     * key_value is parsed by StrToHash, so the analytics event receives its attributes as a map.
     */
    public void SendEvent(String event, String key_value) {
        UMGameAgent.onEvent(this.context, event, StrToHash(key_value));
    }

    /**
     * Parses "key-value|key-value" into a map; for example, "level-3|mode-hard" gives {level=3,
     * mode=hard}. Empty segments from "||" or a trailing "|" are skipped. A segment without a
     * value, such as "a", "a-" or "-", stores an empty value. A later duplicate key overwrites an
     * earlier one.
     */
    private HashMap<String, String> StrToHash(String temp_str) {
        HashMap<String, String> temp_hash = new HashMap<>();
        // The pipe must be escaped because split takes a regex. Without a limit, split drops
        // trailing empty strings, and the isEmpty check skips the empty strings that remain.
        for (String onedata : temp_str.split("\\|")) {
            if (onedata != null && !onedata.isEmpty()) {
                // The limit of -1 keeps trailing empty parts, so "a-" gives ["a", ""]. Only the
                // first two parts are used, so "a-b-c" stores a=b and drops c.
                String[] item_pairs = onedata.split("-", -1);
                temp_hash.put(item_pairs[0], item_pairs.length > 1 ? item_pairs[1] : "");
            }
        }
        return temp_hash;
    }

    @Override // com.unity3d.player.UnityPlayerActivity, android.app.Activity
    protected void onPause() {
        super.onPause();
        // onPause and onResume forward to both analytics agents as a matching pair.
        UMGameAgent.onPause(this);
        EgameAgent.onPause(this);
    }

    @Override // com.unity3d.player.UnityPlayerActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
        EgameAgent.onResume(this);
    }

    @Override // com.unity3d.player.UnityPlayerActivity, android.app.Activity
    protected void onDestroy() {
        // Only calls super; nothing is released here.
        super.onDestroy();
    }
}
