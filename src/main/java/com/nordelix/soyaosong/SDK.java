/*
 * Lazily created singleton that holds session state (uid, user, cart count) and shared UI helpers:
 * a reused toast, string access to SharedPreferences, number formatting, a full-screen popup,
 * cart-count messages to the main screen's handler, and hiding the soft keyboard. Login state
 * depends only on whether a UserInfo has been set. The toast and the preferences object are
 * static, so whichever Context reaches them first initialises them, and they are reused after
 * that.
 */
package com.nordelix.soyaosong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nordelix.soyaosong.activity.LoginActivity;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.SYSApplication;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.UserInfo;

import java.text.DecimalFormat;

public class SDK {

    public static SDK instance = null;

    public static final int FLAG_ADD = 0;
    public static final int FLAG_COUNT = 1;

    private static Toast mToast = null;

    private SDK() {
    }

    /**
     * The first call creates the instance and later calls return that same one; the private
     * constructor keeps other classes from making more.
     */
    public static SDK getInstance() {
        if (instance == null) {
            instance = new SDK();
        }
        return instance;
    }

    private String uid;
    private UserInfo user;
    private int cartCount;
    private static SharedPreferences ps;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getCartCount() {
        return cartCount;
    }

    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
    }

    /**
     * Only user counts here, so a uid set without a user still reads as logged out.
     */
    public boolean isLogin() {
        return user != null;
    }

    /**
     * Shows the toast, then opens the login screen; the Intent is built from the application
     * context but started through con.
     */
    public void noLogin(Context con) {
        showToast(con, "您还未登录！");
        con.startActivity(new Intent(SYSApplication.getAppContext(), LoginActivity.class));
    }

    /**
     * One static Toast is reused, so rapid calls replace the text on screen instead of queueing
     * more toasts; building it from the application context keeps the stored Toast from holding an
     * Activity.
     */
    public void showToast(Context con, String showText) {
        if (mToast == null) {
            mToast = Toast.makeText(con.getApplicationContext(), showText, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(showText);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    /**
     * 根据key从SharedPreferences中获取value
     *
     * @param con
     * @param key
     * @return value
     */
    public String getPreValueByKey(Context con, String key, String defaultValue) {
        // ps is set on first use, from whichever Context arrives first, and both the getter and
        // the setter share it after that.
        if (ps == null) {
            ps = PreferencesManager.initialize(con);
        }
        return ps.getString(key, defaultValue);
    }

    /**
     * 根据key,value存入SharedPreferences中
     *
     * @param con
     * @param key
     */
    public void setPreValueByKey(Context con, String key, String defaultValue) {

        if (ps == null) {
            ps = PreferencesManager.initialize(con);
        }
        // commit writes the value synchronously on the calling thread before returning.
        ps.edit().putString(key, defaultValue).commit();
    }

    /***
     * 根据传进来的模式对number类型进行格式化
     *
     * @param number 要格式化的值
     * @param pattern 格式化的规格
     * @return
     */
    public String formatFloat(float number, String pattern) {
        String res = "0";

        // Zero skips the pattern, so "0.00" gives "0" for 0 but "3.50" for 3.5f.
        if (0 == number) {
            return res;
        }
        DecimalFormat df = new DecimalFormat(pattern);
        res = df.format(number);

        return res;
    }


    public PopupWindow getWindowLayer(View fatherView, View subView, int animResId) {
        // Builds a focusable popup that fills the parent, shows it right away centred horizontally
        // over fatherView, and returns it; a tap anywhere on subView dismisses it.
        final PopupWindow mPopupwinow = new PopupWindow(subView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        mPopupwinow.setBackgroundDrawable(new ColorDrawable(0xe0000000));
        mPopupwinow.setAnimationStyle(animResId);

        mPopupwinow.showAtLocation(fatherView, Gravity.CENTER_HORIZONTAL, 0, 0);
        // The alpha is set on the drawable after showing, which scales the background's opacity to
        // 200 of 255.
        mPopupwinow.getBackground().setAlpha(200);

        subView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mPopupwinow != null) {
                    mPopupwinow.dismiss();
                }
            }
        });
        return mPopupwinow;
    }

    /***
     * 更新购物车的数量
     */
    public void sendMessageUpdateCartCount(int count) {
        // The count travels in arg1 under UPDATE_CART_COUNT; the cartCount field is not changed
        // here.
        Message msg = new Message();
        msg.what = MainFragmentActivity.UPDATE_CART_COUNT;
        msg.arg1 = count;

        // If the main screen has no handler yet, the message is dropped and the shown count stays
        // as it was.
        if (MainFragmentActivity.getInstance().getHandler() != null) {
            MainFragmentActivity.getInstance().getHandler().sendMessage(msg);
        }
    }

    /**
     * 关闭软键盘
     */
    public void hideKeyBoard(Activity mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token from a focused view; with no focused view, the call does
        // nothing.
        if (mContext.getCurrentFocus() != null && mContext.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
