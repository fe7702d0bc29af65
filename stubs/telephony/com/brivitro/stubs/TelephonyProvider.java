package com.brivitro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for Android's telephony provider, a system app that Robolectric lacks. Registered under
 * the authority "telephony" by the tests and the start: content://telephony/carriers is a table of
 * APNs over SQLite (the columns APNUtil writes, and _id); carriers/ID is one row; carriers/preferapn
 * keeps the preferred APN's id (apn_id) and answers with that row.
 */
public class TelephonyProvider extends ContentProvider {

    private static final String TABLE = "carriers";
    private static final String PREFERRED = "preferapn";

    private SQLiteDatabase mDb;
    private long mPreferredId = -1;

    @Override
    public boolean onCreate() {
        // The table is in memory and starts empty with each provider, unlike Android's telephony
        // provider, which keeps APNs in a database file.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apn TEXT,"
                + " type TEXT, mcc TEXT, mnc TEXT, numeric TEXT, user TEXT, server TEXT, password TEXT,"
                + " mmsproxy TEXT, mmsport TEXT, mmsc TEXT, proxy TEXT, port TEXT, authtype TEXT, current TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String row = rowId(uri);
        if (row != null) {
            return mDb.query(TABLE, projection, "_id=?", new String[] { row }, null, null, null);
        }
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (PREFERRED.equals(uri.getLastPathSegment())) {
            mPreferredId = values.getAsLong("apn_id");
            return 1;
        }
        return mDb.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The row a URI names: the preferred APN's id for preferapn, the last segment for carriers/ID. */
    private String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        if (PREFERRED.equals(last)) {
            return String.valueOf(mPreferredId);
        }
        return TABLE.equals(last) ? null : last;
    }
}
