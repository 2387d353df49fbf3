/*
 * Static helpers that start the main, login, register and reset-password screens from a given
 * Context. The main and login jumps each add one int extra, under the keys jump_to and from.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.content.Intent;

import com.dorralor.pinkelephant.login.activity.LoginActivity;
import com.dorralor.pinkelephant.login.activity.RegistActivity;
import com.dorralor.pinkelephant.login.activity.ResetPwdActivity;
import com.dorralor.pinkelephant.main.MainActivity;

/**
 * Screen jumps shared by several pages.
 */
public class AbAtivityJumpUtil {

    /**
     * @param jumpTo 0首页 1视商生态 2创作助手 3我的
     */
    public static void toMainActivity(Context context, int jumpTo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("jump_to", jumpTo);
        // The Context should be an Activity: no FLAG_ACTIVITY_NEW_TASK is set, and starting an
        // activity from a non-Activity context without that flag can throw.
        context.startActivity(intent);
    }

    /**
     * @param from 0:从主页跳转，返回时回到主页
     */
    public static void toLoginActivity(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void toRegistActivity(Context context) {
        context.startActivity(new Intent(context, RegistActivity.class));
    }

    public static void toResetPwdActivity(Context context) {
        context.startActivity(new Intent(context, ResetPwdActivity.class));
    }
}
