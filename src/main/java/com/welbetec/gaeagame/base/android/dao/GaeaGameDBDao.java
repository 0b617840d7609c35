/*
 * Keeps the accounts that have logged in on this device in one SQLite table keyed by (type, name),
 * through a single shared helper. saveGaeaAccount inserts or replaces a row and stamps login_time.
 * selectGaeaAccounts reads the rows back newest first as GaeaGameGaeaAccount objects, leaving out
 * account_type and interface. isNoGaeaAccount reports whether the table is empty.
 */
package com.welbetec.gaeagame.base.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的帐号 (SQLite), 最近登录的在前
 */
public class GaeaGameDBDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "gaeagame.db";
    private static final String TABLE = "gaea_account";
    private static GaeaGameDBDao instance;

    private GaeaGameDBDao(Context context) {
        // Schema version 1. onUpgrade is empty, so raising the version alone leaves the existing
        // table unchanged.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized GaeaGameDBDao getInstance(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        if (instance == null) instance = new GaeaGameDBDao(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The (type, name) primary key is what makes CONFLICT_REPLACE in saveGaeaAccount overwrite
        // an earlier login of the same account instead of adding a row.
        db.execSQL("CREATE TABLE " + TABLE + " (type TEXT NOT NULL, account TEXT, name TEXT NOT NULL, pwd TEXT,"
                + " account_type TEXT, interface TEXT, login_time INTEGER, PRIMARY KEY (type, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存 (或更新) 一个帐号; 同类型同用户名只留一条
     */
    public void saveGaeaAccount(String type, String account, String name, String pwd, String accountType, String interfaceName) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("account", account);
        values.put("name", name);
        values.put("pwd", pwd);
        values.put("account_type", accountType);
        values.put("interface", interfaceName);
        // Drives the newest-first order of selectGaeaAccounts. Replacing a row refreshes the time,
        // so a repeat login moves the account to the top.
        values.put("login_time", System.currentTimeMillis());
        // In SQLite, REPLACE deletes the conflicting row and inserts a new one, so a column passed
        // as null becomes null instead of keeping its old value.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isNoGaeaAccount() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // An empty cursor and a count of 0 both mean there is no account.
            return !c.moveToFirst() || c.getInt(0) == 0;
        } finally {
            c.close();
        }
    }

    public List<GaeaGameGaeaAccount> selectGaeaAccounts() {
        List<GaeaGameGaeaAccount> accounts = new ArrayList<GaeaGameGaeaAccount>();
        // The projection order fixes the getString indices used below: 0 type, 1 account, 2 name,
        // 3 pwd.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"type", "account", "name", "pwd"}, null, null, null, null, "login_time DESC");
        try {
            while (c.moveToNext()) accounts.add(new GaeaGameGaeaAccount(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        } finally {
            c.close();
        }
        return accounts;
    }
}
