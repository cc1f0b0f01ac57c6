/*
 * Saves contacts into the local contact table, one row per username.
 */
package com.solmeza.xbz.hx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solmeza.xbz.hx.domain.User;

/**
 * 联系人表
 */
public class UserDao {
    private final DbOpenHelper mHelper;

    public UserDao(Context context) {
        mHelper = new DbOpenHelper(context);
    }

    public void saveContact(User user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nick", user.getNick());
        // CONFLICT_REPLACE overwrites the nick of an existing username instead of failing on the
        // primary key.
        mHelper.getWritableDatabase().insertWithOnConflict(DbOpenHelper.TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
