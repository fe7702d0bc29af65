/*
 * Reads the SIM operator code and adds, updates or deletes rows of the telephony carriers
 * provider, matched on the apn column. addAPN copies every APN field by reflection into column
 * values and checks apnExists. It then updates the matching rows or inserts a new one. Only a
 * fresh insert is then made the preferred APN, through setDefaultApn using the new row's _id.
 */
package com.brivitro.telephone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;

public class APNUtil {

    private static final String LOG_TAG = "APNUtil";
    private static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static final int ERROR_MODIFIED = -1;

    /**
     * Returns the SIM operator code as reported by TelephonyManager, the MCC followed by the MNC.
     */
    public static String getSIMNumeric(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getSimOperator();
    }

    /**
     * Every declared field becomes a column; null fields become the text "null". An existing row
     * with the same apn is updated; otherwise a new one is inserted. True when a row was updated or
     * inserted.
     */
    public static boolean addAPN(Context context, APN apn) {
        boolean res = false;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        try {
            Field fs[] = APN.class.getDeclaredFields();
            for (Field f : fs) {
                // Column names come straight from the field names, so adding or renaming an APN
                // field changes what is written. Any reflection failure returns false before the
                // provider is touched.
                values.put(f.getName(), String.valueOf(f.get(apn)));
            }
        } catch (Exception e) {
            return false;
        }

        Cursor c = null;
        try {
            if (apnExists(context, apn.apn)) {
                // Every row whose apn matches is overwritten, not just the first one apnExists
                // found, and the preferred APN is left unchanged on this path.
                int cnt = resolver.update(APN_LIST_URI, values, "apn=?", new String[] {
                        String.valueOf(apn.apn)
                });
                if (cnt > 0) {
                    res = true;
                }
            } else {
                Uri newRow = resolver.insert(APN_LIST_URI, values);
                if (newRow != null) {
                    res = true;
                    // Reads back the _id of the inserted row so it can be made preferred. The
                    // result of setDefaultApn does not affect the returned value.
                    c = resolver.query(newRow, new String[] {
                            "_id"
                    }, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex("_id"));
                        setDefaultApn(context, id);
                    }
                }
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; other runtime errors from the provider propagate
            // to the caller.
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        return res;
    }
    /**
     * True only when the first matching row has a positive _id.
     */
    private static boolean apnExists(Context context, String apn) {
        boolean res = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(APN_LIST_URI, new String[] {
                "_id"
        }, "apn=?", new String[] {
                String.valueOf(apn)
        }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            if (_id > 0) {
                res = true;
            }
        }
        if (cursor != null)
            cursor.close();
        return res;
    }

    /**
     * Deletes every row with this apn, and String.valueOf turns a null argument into the text null
     * for matching. Returns true when at least one row was removed.
     */
    public static boolean apnDelete(Context context, String apn) {
        boolean res = false;
        ContentResolver resolver = context.getContentResolver();
        int count = resolver.delete(APN_LIST_URI, "apn=?", new String[] {
                String.valueOf(apn)
        });
        if (count > 0) {
            res = true;
        }
        return res;
    }

    /**
     * Writes apn_id to the preferapn URI, then queries it back filtered on _id. A true result only
     * means the query returned a cursor, not that a row matched.
     */
    private static boolean setDefaultApn(Context context, int id) {
        boolean res = false;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        try {
            resolver.update(PREFERRED_APN_URI, values, null, null);
            
            Cursor c = resolver.query(PREFERRED_APN_URI, new String[] {
                "name", "apn"
            }, "_id=" + id, null, null);
            
            if (c != null) {
                res = true;
                c.close();
            }
        } catch (SQLException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return res;
    }
}
