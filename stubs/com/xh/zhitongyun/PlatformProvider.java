// Stand-in for the platform app's content provider (not part of this project): authority com.xh.zhitongyun.provider, tables user, control, appModelPermission.
package com.xh.zhitongyun;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class PlatformProvider extends ContentProvider {
    public static final String AUTHORITY = "com.xh.zhitongyun.provider";
    private static final List<String> TABLES = Arrays.asList("user", "control", "appModelPermission");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // name null = in-memory database, seeded through insert()
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user (schoolId INTEGER, environment TEXT)");
                db.execSQL("CREATE TABLE control (controlType TEXT, packageName TEXT, controlData TEXT)");
                db.execSQL("CREATE TABLE appModelPermission (packageName TEXT, modulePermissions TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String name = uri.getLastPathSegment();
        return TABLES.contains(name) ? name : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        long rowId = helper.getWritableDatabase().insert(table, null, values);
        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : helper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : helper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
