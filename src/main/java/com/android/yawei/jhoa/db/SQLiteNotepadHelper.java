/*
 * Stores local notes per user in one SQLite table and returns them as RecvMessage objects. Every
 * read goes through query with COLUMNS, which already ends in the userguid filter, so each read
 * only adds AND clauses or an ORDER BY and passes the user guid first. Rows come back in _id
 * order, which is creation order, and updating a note keeps its place.
 */
package com.android.yawei.jhoa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.yawei.jhoa.bean.RecvMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本地记事本：按用户Guid保存笔记（RecvMessage 的 RecvUserGuid 存笔记 id），列表按写入先后
 */
public class SQLiteNotepadHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "notepad.db";
    private static final String TABLE = "notepad";
    /**
     * Its placeholder is always the first bind argument, so any clause appended after it must put
     * its own arguments after the user guid.
     */
    private static final String COLUMNS = "SELECT _id, title, content, msgtime FROM " + TABLE + " WHERE userguid = ?";

    public SQLiteNotepadHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userguid TEXT, title TEXT, content TEXT, msgtime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table, deleting every user's notes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** 用户的全部笔记 */
    public synchronized List<RecvMessage> GetNotepadMsg(String userGuid) {
        return query(COLUMNS + " ORDER BY _id", nz(userGuid));
    }

    /** 标题或内容含 key 的笔记 */
    public synchronized List<RecvMessage> SreachData(String userGuid, String key) {
        // key is bound twice, once per LIKE; key "abc" matches a title "xabcy". A % or _ inside
        // key acts as a LIKE wildcard, and SQLite LIKE ignores ASCII case.
        return query(COLUMNS + " AND (title LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%') ORDER BY _id",
                nz(userGuid), nz(key), nz(key));
    }

    /** 按 id 取一条笔记，没有时返回 null */
    public synchronized RecvMessage GetMsgById(String userGuid, String id) {
        // Both user and id must match, so an id owned by another user gives null.
        List<RecvMessage> list = query(COLUMNS + " AND _id = ?", nz(userGuid), nz(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** id 为空时新建，否则修改；时间记为当前时间 */
    public synchronized void SaveMsg(String userGuid, String id, String title, String content) {
        // Device-local time at save, written as 19-character text.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if (id == null || id.equals("")) {
            getWritableDatabase().execSQL("INSERT INTO " + TABLE + " (userguid, title, content, msgtime) VALUES (?, ?, ?, ?)",
                    new Object[]{nz(userGuid), nz(title), nz(content), time});
        } else {
            // Changes only a row owned by userGuid; an unknown id updates nothing and inserts
            // nothing.
            getWritableDatabase().execSQL("UPDATE " + TABLE + " SET title = ?, content = ?, msgtime = ? WHERE _id = ? AND userguid = ?",
                    new Object[]{nz(title), nz(content), time, id, nz(userGuid)});
        }
    }

    public synchronized void DelMsgById(String id) {
        // Deletes by id alone, whichever user owns the row.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id = ?", new Object[]{nz(id)});
    }

    private List<RecvMessage> query(String sql, String... args) {
        List<RecvMessage> list = new ArrayList<RecvMessage>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                RecvMessage msg = new RecvMessage();
                // Column 0 is the integer _id, read as text into RecvUserGuid.
                msg.SetRecvUserGuid(cursor.getString(0));
                msg.SetTitle(cursor.getString(1));
                msg.SetConent(cursor.getString(2));
                msg.SetMsgTime(cursor.getString(3));
                list.add(msg);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
