/*
 * Keeps the home-screen module list in a local SQLite table: InsertIntoAppModule appends rows in
 * list order, GetAppByTable reads them back in id order, and DeleteAppModule removes rows by
 * English key. Icons are stored as resource entry names and turned back into drawable ids on read.
 * The public methods are synchronized on this helper, so calls through one instance do not
 * interleave.
 */
package com.android.yawei.jhoa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.yawei.jhoa.bean.AppOptionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页模块表：按顺序保存模块的英文键、名称和图标（存图标的资源名，资源 id 会随构建变化），服务端模块另存类型、地址和图片地址
 */
public class AppModuleDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "appmodule.db";
    private static final String TABLE = "appmodule";
    /**
     * Application context when one exists, so the helper holds no Activity; it is used only for
     * resource lookups.
     */
    private final Context context;

    public AppModuleDatabase(Context context) {
        super(context, DB_NAME, null, 2);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, enname TEXT, name TEXT, image TEXT, moduletype TEXT, moduleurl TEXT, imageurl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so saved modules are lost
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** 按保存顺序读出全部模块，表空时返回空列表 */
    public synchronized List<AppOptionBean> GetAppByTable() {
        List<AppOptionBean> list = new ArrayList<AppOptionBean>();
        // ORDER BY id gives insertion order because AUTOINCREMENT ids only grow; to change the
        // order a caller must delete and re-insert.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT enname, name, image, moduletype, moduleurl, imageurl FROM " + TABLE + " ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                AppOptionBean bean = new AppOptionBean();
                bean.setEnName(cursor.getString(0));
                bean.setName(cursor.getString(1));
                String image = cursor.getString(2);
                // A null or empty name gives 0; getIdentifier also returns 0 when the name does
                // not exist in this build, so callers must treat 0 as no icon.
                bean.setImageId(image == null || image.equals("") ? 0
                        : context.getResources().getIdentifier(image, "drawable", context.getPackageName()));
                // EmailSize is not stored and is reset to "" on every read.
                bean.setEmailSize("");
                bean.setModuletype(cursor.getString(3));
                bean.setModuleurl(cursor.getString(4));
                bean.setImageurl(cursor.getString(5));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 把模块依次追加到表尾 */
    public synchronized void InsertIntoAppModule(List<AppOptionBean> list) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: either every bean of the list is inserted, or, if one insert throws,
        // none of them are kept.
        db.beginTransaction();
        try {
            // Rows are appended without checking enname, so inserting the same list twice doubles
            // each module.
            for (AppOptionBean bean : list) {
                db.execSQL("INSERT INTO " + TABLE + " (enname, name, image, moduletype, moduleurl, imageurl) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{nz(bean.getEnName()), nz(bean.getName()), imageName(bean.getImageId()),
                                nz(bean.getModuletype()), nz(bean.getModuleurl()), nz(bean.getImageurl())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 删除英文键为 enName 的模块 */
    public synchronized void DeleteAppModule(String enName) {
        // Removes every row with that key, duplicates included; a null key is matched as "".
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE enname = ?", new Object[]{nz(enName)});
    }

    /**
     * Turns a drawable id back into its entry name; 0, or an id the resources do not know
     * (getResourceEntryName throws), gives "", which GetAppByTable reads back as 0.
     */
    private String imageName(int imageId) {
        if (imageId == 0) {
            return "";
        }
        try {
            return context.getResources().getResourceEntryName(imageId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps null to "" so no insert or delete binds a null value.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
