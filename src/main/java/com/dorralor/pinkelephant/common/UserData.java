/*
 * Process-wide singleton over the "user_info" preferences file, which holds the logged-in user's
 * profile. create() builds the instance once from SampleApplicationContext.context, and every read
 * and write opens that file by name. saveUserData stores the profile fields as strings, the
 * changeUserData overloads update single keys, and ChangeLoginState(false) wipes the file. Writes
 * use commit, so they block until stored and return whether storing succeeded.
 */
package com.dorralor.pinkelephant.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorralor.pinkelephant.login.model.LoginModel;
import com.dorralor.pinkelephant.util.SampleApplicationContext;
import com.dorralor.pinkelephant.utils.EmptyUtils;

public class UserData {

    /**
     * Created lazily in create(), which is synchronized on the class so two threads cannot build
     * two instances.
     */
    private static UserData UD;

    private Context context;

    private UserData(Context context) {
        this.context = context;
    }

    /**
     * The argument is ignored, and the instance always uses the application context from
     * SampleApplicationContext.
     */
    public static synchronized UserData create(Context context) {
        return create();
    }

    public static synchronized UserData create() {
        if (UD == null) {
            UD = new UserData(SampleApplicationContext.context);
        }
        return UD;
    }

    public UserData ChangeLoginState(boolean isLoginFlag) {
        // Passing true leaves stored data untouched. Only false clears the file.
        if (!isLoginFlag) {
            clearAll();
        }
        context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE).edit().commit();

        return UD;

    }

    private void clearAll() {
        SharedPreferences.Editor editor = (context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE)).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns null when the key is absent. A key stored as an int or long makes getString throw
     * ClassCastException.
     */
    public String get(String key) {
        return context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * defValue is returned only when the key is absent.
     */
    public int get(String key, int defValue) {
        return context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public long getL(String key, long defValue) {
        return context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }


    public boolean saveUserData(LoginModel.ResultDTO.UserMessageDTO loginModel) {
        SharedPreferences.Editor editor = (context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE)).edit();

        // Each field is wrapped separately, so one failing getter stores an empty string for its
        // key while the rest are still written.
        try {
            editor.putString(ACCOUNT, loginModel.getAccount());
        } catch (Exception e) {
            editor.putString(ACCOUNT, "");
        }

        try {
            editor.putString(NICKNAME, loginModel.getNickname());
        } catch (Exception e) {
            editor.putString(NICKNAME, "");
        }
        try {
            editor.putString(MERCHANTID, loginModel.getMerchantId());
        } catch (Exception e) {
            editor.putString(MERCHANTID, "");
        }

        try {
            editor.putString(AVATAR, loginModel.getAvatar());
        } catch (Exception e) {
            editor.putString(AVATAR, "");
        }
        try {
            // Numeric fields are stored as strings by concatenation. Read them with get(String)
            // and parse them, not with the int or long getters.
            editor.putString(GOLDINTEGRAL, "" + loginModel.getGoldIntegral());
        } catch (Exception e) {
            editor.putString(GOLDINTEGRAL, "");
        }
        try {
            editor.putString(SILVERINTEGRAL, "" + loginModel.getSilverIntegral());
        } catch (Exception e) {
            editor.putString(SILVERINTEGRAL, "");
        }
        try {
            editor.putString(BALANCE, "" + loginModel.getBalance());
        } catch (Exception e) {
            editor.putString(BALANCE, "");
        }
        try {
            // Only whether a balance password is set is kept: "1" when the getter returns a
            // non-empty value, otherwise an empty string.
            editor.putString(BALANCEPASSWORD, EmptyUtils.isNotEmpty(loginModel.getBalancePassword()) ? "1" : "");
        } catch (Exception e) {
            editor.putString(BALANCEPASSWORD, "");
        }
        try {
            editor.putString(UID, loginModel.getId());
        } catch (Exception e) {
            editor.putString(UID, "");
        }


        // All puts are applied together in this single commit, which returns false if the write
        // fails.
        return editor.commit();
    }

    public boolean changeUserData(String key, String value) {
        SharedPreferences.Editor editor = (context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE)).edit();
        try {
            // This overwrites any existing value for the key. A later get(key, int) on it fails
            // because the stored type is then String.
            editor.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editor.commit();
    }


    /**
     * The int is read back with get(key, defValue), not with get(key).
     */
    public boolean changeUserData(String key, int value) {
        SharedPreferences.Editor editor = (context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE)).edit();
        try {
            editor.putInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editor.commit();
    }

    public boolean changeUserData(String key, long value) {
        SharedPreferences.Editor editor = (context.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE)).edit();
        try {
            editor.putLong(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editor.commit();
    }


//-----------------------------------

    public static final String USER_FILE_NAME = "user_info";
    /**
     * Keys written by saveUserData, each holding a string value.
     */
    public static final String ACCOUNT = "account";
    public static final String NICKNAME = "nickname";
    public static final String MERCHANTID = "merchantId";
    public static final String AVATAR = "avatar";
    public static final String GOLDINTEGRAL = "goldIntegral";//金云豆
    public static final String SILVERINTEGRAL = "silverIntegral";//银云豆
    public static final String BALANCE = "balance";        //商城余额
    public static final String BALANCEPASSWORD = "balancePassword";     //余额密码：只记是否已设置
    public static final String UID = "id";


    /**
     * saveUserData writes none of the keys below, so after it they stay absent, and get returns
     * null for them until they are set separately.
     */
    public static final String USERNAME = "username";     //姓名
    public static final String ISVIP = "isVip";     //年费会员
    public static final String ALLBALANCE = "allBalance";   //总余额
    public static final String GOLDCOIN = "goldCoin";   //金币
    public static final String ZFBPAY = "zfbPay";   //支付宝支付
    public static final String WXPAY = "wxPay";   //微信支付
    public static final String alipayAccount = "alipayAccount";   //支付宝账号
    public static final String startTime = "startTime";   //年费会员开始时间
    public static final String endTime = "endTime";   //年费会员结束时间


}
