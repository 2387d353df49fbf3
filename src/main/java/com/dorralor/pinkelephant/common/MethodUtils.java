/*
 * Static helpers around the stored login session. They read the token and account id, build the
 * request parameter map, save both values after login and wipe them on logout.
 */
package com.dorralor.pinkelephant.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class MethodUtils {

    //进行接口请求时需要调用的参数
    public static Map getParams(Context applicationContext) {
        // The raw map holds only a "token" entry. When no token is stored, its value is an empty
        // string rather than null.
        Map paramsMap = new HashMap();
        paramsMap.put("token", getToken(applicationContext));
        return paramsMap;
    }


    //    获取Token，参数为app的Context
    public static String getToken(Context applicationContext) {
        String token;
        // hasValue is checked first so that a missing key yields an empty string. The stored value
        // is then cast to String.
        if (SharedPreferencesUtils.hasValue(applicationContext, "token")) {
            token = (String) SharedPreferencesUtils.getSharedPreferences(applicationContext, "token");
        } else {
            token = "";
        }
        return token;
    }

    //    获取用户ID，参数为app的Context
    public static String getUserId(Context applicationContext) {
        String userId;
        if (SharedPreferencesUtils.hasValue(applicationContext, "account")) {
            userId = (String) SharedPreferencesUtils.getSharedPreferences(applicationContext, "account");
        } else {
            userId = "";
        }
        return userId;
    }




    //正常登录之后
    public static void loginAfter(Activity activity,String userId,String userToken){

        Map<String,String> userInfoMap = new HashMap<>();
        userInfoMap.put("account", userId);
        userInfoMap.put("token", userToken);
        SharedPreferencesUtils.saveSharedPreferences(activity,userInfoMap);
    }



    //正常退出登录
    public static void logoutAfter(Context context){
        SharedPreferencesUtils.delSharedPreferences(context,"account");
        SharedPreferencesUtils.delSharedPreferences(context,"token");
        //        将用户信息置空
        SharedPreferences.Editor editor = (context.getSharedPreferences("user_info", Context.MODE_PRIVATE)).edit();
        editor.clear();
        editor.commit();
        // The isLogin flag is written through SPUtils, separately from the SharedPreferencesUtils
        // keys removed above.
        SPUtils.setSharedBooleanData(context, "isLogin", false);
    }


}
