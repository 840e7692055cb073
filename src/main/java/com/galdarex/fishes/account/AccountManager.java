/*
 * Keeps one shared instance that holds the session token in memory, treats access as allowed only
 * while that token is non-empty, and opens a notice dialog when an account is banned.
 */
package com.galdarex.fishes.account;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.dialog.NoticeDialog;

public class AccountManager {


    private static AccountManager instance;
    public static String BAN_ACCOUNT = "banAccount";
    private String token = null;
    private static Context appContext;

    /**
     * Each construction stores the application object in the static appContext, replacing any
     * earlier value.
     */
    public AccountManager() {
        appContext = MyApplication.getInstance();
    }


    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public void setToken(String token){
        this.token = token;
    }

    public void showBanDialog(Activity activity, String authCode){
        NoticeDialog dialog=new NoticeDialog(activity);
        dialog.setActionType(2);
      
        dialog.setViolationCount(1);
        dialog.show();
    }

    /**
     * False before setToken is called, or after it is given null or empty text.
     */
    public boolean isAllowed() {
        return !StringUtil.isEmptyText(this.getToken());
    }

    public String getToken() {
  
        return token;
    }

}
