/*
 * Saves the logged-in account's credentials and member fields to a preference store and rebuilds
 * an Account from them. getInstance must run once with a Context before any static method, because
 * every static member reads the shared config field, and only the constructor sets it. Login state
 * depends only on whether the stored name and password are non-empty, so saving or clearing those
 * two keys switches it.
 */
package com.drarivel.books.entity;

import android.content.Context;
import android.text.TextUtils;

import com.drarivel.books.util.PreferenceStore;

public class AccountManager {
    private static AccountManager instance = null;
    /**
     * Static so the static methods can reach it; it stays null until the first getInstance call.
     */
    private static PreferenceStore config = null;

    private AccountManager(Context context) {
        config = new PreferenceStore(context);
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /**
     * Returns null when not logged in. Otherwise it returns a fresh Account with only mobile,
     * password, member name and member number filled; the other row fields stay null and success
     * stays false.
     */
    public static Account getCurrentAccount() {
        Account account = null;
        if (hasLogin()) {
            account = new Account();
            account.rows.mobile = config.getString("key.account.login.name", "");
            account.rows.passWord = config.getString("key.account.login.pwd", "");
            account.rows.memberName = config.getString("key.account.mumber.name", "");
            account.rows.memberNo = config.getString("key.account.mumber.number", "");

        }
        return account;
    }

    /**
     * True only when both the stored login name and password are non-empty. Absent keys default to
     * empty, so a fresh install reads as logged out.
     */
    public static boolean hasLogin() {
        String loginName = config.getString("key.account.login.name", "");
        String loginPwd = config.getString("key.account.login.pwd", "");
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPwd)) {
            return false;
        }
        return true;
    }

    /**
     * A null account is ignored. A null row field is passed to putString as-is, which the
     * preference editor treats as removing that key.
     */
    public static void saveAccountInfo(Account account) {
        if (account != null) {
            config.saveString("key.account.login.name", account.rows.mobile);
            config.saveString("key.account.login.pwd", account.rows.passWord);

            config.saveString("key.account.mumber.name", account.rows.memberName);
            config.saveString("key.account.mumber.number", account.rows.memberNo);

        }
    }

    /**
     * Blanks the account keys and the person info keys with empty strings instead of removing
     * them; hasLogin reads the result as logged out.
     */
    public static void cleanAccountInfo() {
        config.saveString("key.account.login.name", "");
        config.saveString("key.account.login.pwd", "");

        config.saveString("key.account.mumber.name", "");
        config.saveString("key.account.mumber.number", "");

        config.saveString("key.person.info.photo", "");
        config.saveString("key.person.info.nickname", "");
        config.saveString("key.person.info.identity", "");
        config.saveString("key.person.info.sex", "");
        config.saveString("key.person.info.birthday", "");
        config.saveString("key.person.info.address", "");
        config.saveString("key.person.info.hobby", "");
        config.saveString("key.person.info.signature", "");

    }

}
