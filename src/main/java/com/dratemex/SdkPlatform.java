/*
 * Bridges a JavaScript game layer to SuperSDK on Android. JS-facing static methods take JSON
 * strings and turn them into SDK config objects. SDK listener results go back as JSON carrying an
 * EventType "ret" code, delivered through DeviceInfo.runJavaScriptFunc to named lets.sdk
 * callbacks. All state is static and shared: the Activity stored by init is handed to every SDK
 * call, so init must run first. initSdk guards initialization with a flag, login and
 * account-switch callbacks record the openId, and collectData stores the GameInfo that pay and
 * gotoUserCenter later pass to the SDK. Activity lifecycle, permission, intent and result events
 * are forwarded one-to-one.
 */
package com.dratemex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorneren.open.CollectInfo;
import com.lorneren.open.CommunityInfo;
import com.lorneren.open.ExitListener;
import com.lorneren.open.GameInfo;
import com.lorneren.open.InitConfig;
import com.lorneren.open.InitListener;
import com.lorneren.open.InitResult;
import com.lorneren.open.LoginListener;
import com.lorneren.open.PayConfig;
import com.lorneren.open.PayListener;
import com.lorneren.open.PayResult;
import com.lorneren.open.ProductInfo;
import com.lorneren.open.ProductQueringListener;
import com.lorneren.open.ReviewListener;
import com.lorneren.open.SuperSDK;
import com.lorneren.open.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SdkPlatform 该类提供SDK的SuperSDK所用供js调用的java对应的接口
 */
public class SdkPlatform {
    /**
     * Set true as soon as initSdk starts, before the SDK answers, and cleared on init failure and
     * by restart. exitGame uses it to choose between the SDK exit flow and an immediate exit.
     */
    private static Boolean isInitSdk = false;
    /**
     * Passed to every SuperSDK call and used for runOnUiThread and package lookups. It is null
     * until init runs, so calls made earlier dereference null.
     */
    private static Activity mainActive;
    /**
     * Filled from UserInfo on login success and on switch-account success; it stays an empty
     * string until then.
     */
    private static String openId = "";
    /**
     * Written only by setServerId and read only by getServerId; it is separate from the server id
     * held inside gameInfo.
     */
    private static String serverId = "";
    /**
     * Holds the last GameInfo built by collectData. pay and gotoUserCenter pass it on as is, so
     * they pass null if collectData has not run yet.
     */
    private static GameInfo gameInfo = null;
    /**
     * Cached app_id meta-data value, set during the first initSdk call. It is null if the manifest
     * lacks that key.
     */
    private static String appId = "";

    /**
     * 从Java主程序通过init传入该类需调用的Activity。
     */
    public static void init(Activity activity) {
        // Must run before any other method here, because all of them use this Activity.
        mainActive = activity;
    }

    /**
     * Returns "" before initSdk has run, and afterwards the app_id meta-data value or null.
     */
    public static String getAppId() {
        return appId;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setServerId(String serverID) {
        serverId = serverID;
    }

    public static String getServerId() {
        return serverId;
    }

    public static void initSdk() {
        // onCreate is forwarded on every call, before the guard, so repeated calls still notify
        // the SDK while doInit runs only once per pending or successful initialization.
        SuperSDK.onCreate(mainActive);
        if (isInitSdk) {
            return;
        }
        // The flag is set before doInit, so a second call made while initialization is pending
        // returns early instead of starting another init.
        isInitSdk = true;
        appId = getMetaData("app_id");
        // All three values come from manifest meta-data, and any missing key reaches InitConfig as
        // null because getMetaData returns null for it.
        InitConfig config = new InitConfig(getMetaData("app_id"), getMetaData("sign_key"), getMetaData("packet_id"));
        SuperSDK.doInit(mainActive, config, new InitListener() {
            @Override
            public void onSuccess(InitResult initResult) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("ret", EventType.InitSdkSuccess);
                    DeviceInfo.runJavaScriptFunc("lets.sdk.onInitSdkCallback", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                try {
                    // Clearing the flag lets a later initSdk call retry initialization after a
                    // failure.
                    isInitSdk = false;
                    JSONObject object = new JSONObject();
                    object.put("ret", EventType.InitSdkFail);
                    object.put("msg", error);
                    // Success and failure go to the same JS function, told apart by ret; only
                    // failure carries msg.
                    DeviceInfo.runJavaScriptFunc("lets.sdk.onInitSdkCallback", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void login() {
        // Success and failure send their JSON directly from the thread the SDK calls back on,
        // while cancel and both switch-account callbacks first post to the UI thread.
        SuperSDK.doLogin(mainActive, new LoginListener() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("ret",EventType.LoginSuccess);
                            object.put("openId", userInfo.getOpenId());
                            object.put("token", userInfo.getToken());
                            // The timestamp is sent as a string by concatenation, e.g. 12345
                            // becomes "12345".
                            object.put("timestamp", userInfo.getTimestamp() + "");
                            object.put("sign", userInfo.getSign());
                            object.put("extra", userInfo.getExtra());
                            object.put("userName", userInfo.getUsername());
                            object.put("age", userInfo.getAge());
                            // birthday, isAuthenticated and tpUid are fixed values and are not
                            // taken from UserInfo.
                            object.put("birthday", "");
                            object.put("isAuthenticated", true);
                            object.put("tpUid", "");
                            // areaId is the packageType meta-data plus "_1": a value of A gives
                            // "A_1", and a missing key gives "null_1", since a null concatenates
                            // as the text null.
                            object.put("areaId", getMetaData("packageType")+"_1");
                            // This runs after the JSON is built, so a JSONException above leaves
                            // the previous openId in place.
                            openId = userInfo.getOpenId();
                            DeviceInfo.runJavaScriptFunc("lets.sdk.onLoginCallback", object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("ret", EventType.LoginFail);
                            object.put("msg", error);
                            DeviceInfo.runJavaScriptFunc("lets.sdk.onLoginCallback", object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        mainActive.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("ret",EventType.LoginCancel);
                                    object.put("msg", "取消登录");
                                    DeviceInfo.runJavaScriptFunc("lets.sdk.onLoginCallback", object.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSwitchAccount() {
                        mainActive.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("ret",EventType.SwitchAccountSuccess);
                                    // type 2 marks a switch request with no user data.
                                    // onSwitchAccountSuccess sends type 1 with the new user's
                                    // fields on the same JS callback.
                                    object.put("type", 2);
                                    DeviceInfo.runJavaScriptFunc("lets.sdk.onSwitchAccountCallback", object.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSwitchAccountSuccess(final UserInfo userInfo) {
                        mainActive.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //登录成功时返回数据，包含下列参数
                                    JSONObject object = new JSONObject();
                                    object.put("ret", EventType.SwitchAccountSuccess);
                                    object.put("type", 1);
                                    object.put("openId", userInfo.getOpenId());
                                    object.put("token", userInfo.getToken());
                                    object.put("timestamp", userInfo.getTimestamp() + "");
                                    object.put("sign", userInfo.getSign());
                                    object.put("extra", userInfo.getExtra());
                                    object.put("userName", userInfo.getUsername());
                                    object.put("age", userInfo.getAge());
                                    object.put("birthday", "");
                                    object.put("isAuthenticated", true);
                                    object.put("tpUid", "");
                                    object.put("areaId", getMetaData("packageType")+"_1");
                                    // Overwrites the shared openId so that getOpenId reflects the
                                    // new account.
                                    openId = userInfo.getOpenId();
                                    DeviceInfo.runJavaScriptFunc("lets.sdk.onSwitchAccountCallback", object.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * @param data 支付数据
     *             {
     *             "productId": 商品ID,
     *             "productName":商品名称,
     *             "overseasPayId": 海外商品ID,
     *             "price": 商品价格,
     *             "productNumber": 购买数量,
     *             "serverId": 服务器ID,
     *             "order": 订单号
     *             }
     *             支付结果，回调到JS lets.sdk.onPayCallback
     */
    public static void pay(final String data) {
        // Parsing and the pay call run on the UI thread. A missing or mistyped key throws
        // JSONException before doPay; the exception is only printed, so JS gets no pay callback.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(data);

                    //商品Id 字段, iapID
                    String productId = object.getString("productId");
                    //商品名称字段,
                    String productName = object.getString("productName");

                    String overseasPayId = object.getString("overseasPayId");
                    //商品数量字段,
                    int productNumber = object.getInt("productNumber");
                    //商品价格字段, iapPrice
                    int productPrice = object.getInt("price");
                    //serverId 字段
                    String serverIdStr = object.getString("serverId");
                    //订单id字段
                    String orderId = object.getString("order");
                    System.out.println("overSeadProductId==========================="+ overseasPayId);
                    final PayConfig payConfig = new PayConfig();
                    // Price is read as an int and handed over as text, e.g. a price of 120 gives
                    // "120".
                    payConfig.setPrice( productPrice + "");
                    // The product id sent to the SDK comes from overseasPayId.
                    payConfig.setProductId(overseasPayId + "");
                    payConfig.setProductName(productName);
                    payConfig.setCpOrder(orderId);
                    // Currency is always USD, whatever the JSON contains.
                    payConfig.setCurrency("USD");
                    // Uses the GameInfo stored by the latest collectData call.
                    payConfig.setGameInfo(gameInfo);

                    SuperSDK.doPay(mainActive, payConfig, new PayListener() {
                        @Override
                        public void onSuccess(PayResult payResult) {
                            try {
                                JSONObject backJson = new JSONObject();
                                backJson.put("ret", EventType.PaySuccess);
                                DeviceInfo.runJavaScriptFunc("lets.sdk.onPayCallback", backJson.toString());
                                System.out.println("EventType.PaySuccess============");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                JSONObject backJson = new JSONObject();
                                backJson.put("ret", EventType.PayCancel);
                                System.out.println("EventType.PayCancel============");
                                DeviceInfo.runJavaScriptFunc("lets.sdk.onPayCallback", backJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            try {
                                JSONObject backJson = new JSONObject();
                                // A failure reports the same ret as a cancel and adds the SDK
                                // error text in msg.
                                backJson.put("ret", EventType.PayCancel);
                                backJson.put("msg", error);
                                System.out.println("EventType.PayCancel============");
                                DeviceInfo.runJavaScriptFunc("lets.sdk.onPayCallback", backJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 切换帐号
     */
    public static void switchAccount() {
        // No listener is passed here. The only switch-account handlers in this class are the ones
        // in the LoginListener set up by login.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SuperSDK.doSwitchAccount(mainActive);
            }
        });
    }

    /**
     * 数据收集，所有所需数据都要在该接口传入SDK, 比如当前所在区服，等级等。
     *
     * @param data Json格式的数据
     *             {
     *             "serverId":区服ID,
     *             "serverName":区服名称,
     *             "roleId":角色ID，
     *             "roleName":角色名称，
     *             "roleLevel":角色等级，
     *             "vipLevel":VIP等级
     *             "gameVer":游戏版本号
     *             }
     */
    public static void collectData(String data) {
        try {
            System.out.println("data==================================================================="+data);
            JSONObject json = new JSONObject(data);
            // gameInfo is replaced before dataType is checked, so even an unmapped dataType
            // changes what pay and gotoUserCenter use later. A JSONException partway through
            // leaves the new gameInfo only partly filled.
            gameInfo = new GameInfo();
            gameInfo.setServerId(json.getString("serverId"));
            gameInfo.setServerName(json.getString("serverName"));
            gameInfo.setRoleId(json.getString("roleId"));
            gameInfo.setRoleName(json.getString("roleName"));
            gameInfo.setRoleLevel(json.getString("roleLevel"));
            gameInfo.setVipLevel(json.getString("vipLevel"));
            gameInfo.setGameVersion(json.getString("gameVer"));
            CollectInfo collectInfo = new CollectInfo();
            // dataType -> SDK事件类型
            Map<Integer, Integer> gameTypeMap = new HashMap<Integer, Integer>();
            gameTypeMap.put(1, 1);
            gameTypeMap.put(2, 0);
            gameTypeMap.put(3, 2);
            gameTypeMap.put(4, 3);
            gameTypeMap.put(5, 101);
            gameTypeMap.put(7, 108);
            gameTypeMap.put(8, 108);
            // dataType must be present as an integer. Otherwise getInt throws and no event is
            // sent, although gameInfo has already been replaced.
            int dataType = json.getInt("dataType");
            if (gameTypeMap.get(dataType) != null) {
                collectInfo.setEventType(gameTypeMap.get(dataType));
                collectInfo.setGameInfo(gameInfo);
                // The extra is chosen in this order: mapped type 101 (dataType 5) gets a fixed
                // tag, mapped type 2 (dataType 3) gets roleLevel, then raw dataType 7 or 8. Those
                // two share type 108 and differ only in their extra here.
                if (gameTypeMap.get(dataType) == 101) {
                    collectInfo.setExtra("af_tutorial_completion");
                } else if (gameTypeMap.get(dataType) == 2) {
                    String roleLevel = json.getString("roleLevel"); //roleLevel
                    collectInfo.setExtra(roleLevel);
                }else if (dataType == 7){   // 加入购物车
                    collectInfo.setExtra("af_add_to_cart");
                }else if (dataType == 8){ // AF_2_retention
                    collectInfo.setExtra("af_2retention");
                }
                else {
                    // Reached for dataType 1, 2 and 4. The extend key must exist, or getString
                    // throws and doCollectInfo is skipped.
                    collectInfo.setExtra(json.getString("extend"));
                }
                SuperSDK.doCollectInfo(mainActive, collectInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回""即可。
     *
     * @return
     */
    public static String getUUId() {
        return "";
    }

    /**
     * 是否有切换帐号功能
     *
     * @return
     */
    public static boolean isHasSwitchAccount() {
        return true;
    }

    public static void onBackPressed() {
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After forwarding the back press to the SDK, it reports LogoutSuccess on
                // onLogoutCallback without waiting for any SDK result.
                SuperSDK.onBackPressed(mainActive);
                try {
                    JSONObject object = new JSONObject();
                    object.put("ret", EventType.LogoutSuccess);
                    System.out.println("EventType.LogoutSuccess============");
                    DeviceInfo.runJavaScriptFunc("lets.sdk.onLogoutCallback", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出游戏接口，如果SDK有退出游戏功能，则可在该接口调用
     */
    public static void exitGame() {
        System.out.println("exitGame=========================================================================");
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the SDK is initialized, finishing and exiting wait for the SDK's exit
                // listener and happen only when it calls onExit. Otherwise the activity finishes
                // and the process exits at once.
                if (isInitSdk) {
                    SuperSDK.doExit(mainActive, new ExitListener() {
                        @Override
                        public void onExit() {
                            mainActive.finish();
                            // System.exit(0) ends the process right after finish is requested.
                            System.exit(0);
                        }
                    });
                } else {
                    mainActive.finish();
                    System.exit(0);
                }
            }
        });
    }

    public static void restart() {
        // Only clears the flag. The next initSdk call then runs doInit again and re-reads the
        // meta-data.
        isInitSdk = false;
    }

    public static void onActivityResult(int requestCode,
                                        int resultCode, Intent data) {
        // Forwards the result to the SDK with the stored Activity.
        SuperSDK.onActivityResult(mainActive, requestCode, resultCode, data);
    }


    /**
     * Reads a manifest meta-data entry as text via toString, so a numeric value comes back in
     * string form, e.g. 100 gives "100". It returns null when the bundle or the key is absent, or
     * when any exception occurs, because the catch swallows it.
     */
    public static String getMetaData(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = mainActive.getPackageManager().getApplicationInfo(mainActive.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }
            if (appInfo.metaData.get(key) == null) {
                return null;
            }
            value = appInfo.metaData.get(key).toString();

        } catch (Exception e) {

        }

        return value;
    }

    public static void onStart() {
        // This and the lifecycle methods below each forward one event to SuperSDK with the stored
        // Activity and do nothing else.
        SuperSDK.onStart(mainActive);
    }

    public static void onRestart() {
        SuperSDK.onRestart(mainActive);
    }

    public static void onResume() {
        SuperSDK.onResume(mainActive);
    }

    public static void onPause() {
        SuperSDK.onPause(mainActive);
    }

    public static void onStop() {
        SuperSDK.onStop(mainActive);
    }

    public static void onDestroy() {
        SuperSDK.onDestroy(mainActive);
    }

    public static void onNewIntent(Intent intent) {
        SuperSDK.onNewIntent(mainActive, intent);
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String permissions[], int[] grantResults) {
        SuperSDK.onRequestPermissionsResult(mainActive, requestCode, permissions, grantResults);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {

    }

    public static void getProductList(final String list) {
        // A null list is ignored and no JS callback is made.
        if (list != null) {
            try {

                JSONArray array = new JSONArray(list);

                System.out.println("productStr============"+list);
                List<String> strList = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    // Each array element must be a JSON string for this cast; the surrounding
                    // catch handles only JSONException.
                    strList.add((String) array.get(i));
                }
                System.out.println("list length============"+strList.size());

                SuperSDK.doQueryProductList(mainActive, strList, new ProductQueringListener() {
                    @Override
                    public void onQueryFinished(List<ProductInfo> products) {
                        JSONObject backJson = new JSONObject();
                        try {
                            // A null or empty result reports GetProductListFail with no list.
                            if (products != null && !products.isEmpty()) {
                                backJson.put("ret", EventType.GetProductListSuccess);
                                JSONArray arrayList = new JSONArray();
                                for (int i=0;i<products.size();i++){
                                    // Each ProductInfo is converted by its own toJson and stored
                                    // at the same index.
                                    arrayList.put(i,products.get(i).toJson());
                                }
                                backJson.put("list", arrayList);
                            } else {
                                backJson.put("ret", EventType.GetProductListFail);
                            }
                            String listString = backJson.toString();
                            // replaceAll removes real newline characters, and replace removes the
                            // two-character escape backslash-n. The text handed to JS is therefore
                            // a single line, and newlines inside product text are dropped too.
                            listString = listString.replaceAll("\n", "").replace("\\n", "");
                            System.out.println("list====5555555555555555======="+listString);
                            DeviceInfo.runJavaScriptFunc("lets.sdk.onGetPruductListCallBack",listString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void gotoUserCenter() {
        // Passes the shared gameInfo, which is null if collectData has not run.
        SuperSDK.doEnterUserCenter(mainActive, gameInfo);
    }

    public static void gotoStoreReview() {
        SuperSDK.gotoReview(mainActive,new ReviewListener() {
            @Override
            public void onClickReview() {

            }

            @Override
            public void onClickRefused() {

            }

            @Override
            public void onClickNextTime() {

            }
        });
    }

    public static void gotoCustomService(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Builds its own GameInfo from data and leaves the shared gameInfo untouched. All
            // seven keys are required; if one is missing, the call is skipped.
            GameInfo gameServiceInfo = new GameInfo();
            gameServiceInfo.setServerId(json.getString("serverId"));
            gameServiceInfo.setServerName(json.getString("serverName"));
            gameServiceInfo.setRoleId(json.getString("roleId"));
            gameServiceInfo.setRoleName(json.getString("roleName"));
            gameServiceInfo.setRoleLevel(json.getString("roleLevel"));
            gameServiceInfo.setVipLevel(json.getString("vipLevel"));
            gameServiceInfo.setGameVersion(json.getString("gameVer"));
            SuperSDK.doGetCustomService(mainActive,gameServiceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void gotoCommunityCenter(String data) {
        try {
            JSONObject json = new JSONObject(data);
            CommunityInfo communityInfo = new CommunityInfo();
            // type maps to a platform number: DEFAULT and any unlisted value stay 0, and the five
            // named strings map to 1, 2, 6, 4 and 3 in the order checked. Matching is
            // case-sensitive, and a missing type key throws so nothing opens.
            int platform = 0;
            if (!json.getString("type").equals("DEFAULT")){
                if (json.getString("type").equals("FACEBOOK")){
                    platform = 1;
                }else if (json.getString("type").equals("TWITTER")){
                    platform = 2;
                }else if (json.getString("type").equals("CAFE")){
                    platform = 6;
                }else if (json.getString("type").equals("LINE")){
                    platform = 4;
                }else if (json.getString("type").equals("NAVER")){
                    platform = 3;
                }
            }
            communityInfo.setPlatform(platform);
            SuperSDK.openCommunity(mainActive,communityInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
