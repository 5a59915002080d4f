/*
 * Queries the platform's user provider and builds a CPVDUser from the first row's schoolId and
 * environment columns. A null cursor, an empty result, a missing column or a provider error all
 * give null.
 */
package com.zalnerex.provider.core.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalnerex.provider.core.dto.CPVDUser;

/**
 * Reads the logged-in user from the platform's content provider.
 */
public class CPVDUserData {
    private static final Uri USER_URI = Uri.parse("content://com.xh.zhitongyun.provider/user");

    /**
     * Null when the platform has no user or cannot be asked.
     */
    public static CPVDUser getUser(Context context) {
        // try-with-resources accepts a null cursor and simply skips closing it.
        try (Cursor cursor = context.getContentResolver().query(USER_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new CPVDUser(cursor.getLong(cursor.getColumnIndexOrThrow("schoolId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("environment")));
            }
        } catch (RuntimeException e) {
            // RuntimeException covers the IllegalArgumentException that getColumnIndexOrThrow
            // raises for a missing column.
            e.printStackTrace();
        }
        return null;
    }
}
