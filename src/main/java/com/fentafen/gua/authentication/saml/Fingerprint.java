/*
 * Stores a per-user fingerprint string in the app's SQLite database through the Cupboard mapper,
 * one row per Base64-encoded username. findFingerprint reads that row, and
 * updateOrCreateFingerprint reads it and then inserts or overwrites it. Both open the shared
 * DatabaseHelper and close it in a finally block.
 */
package com.fentafen.gua.authentication.saml;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.fentafen.gua.db.DatabaseHelper;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class Fingerprint {

    /**
     * Row key handled by Cupboard; it is null on a new object, so put inserts a row rather than
     * updating one.
     */
    private Long _id;
    private String username;
    private String fingerprintData;

    public static Fingerprint findFingerprint(String username) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        try {
            // The stored username is the Base64 form of the name's default-charset bytes, so both
            // methods must encode it the same way for lookups to match. A null username throws
            // before any query runs.
            String encodedUsername = Base64.encodeToString(username.getBytes(), Base64.DEFAULT);
            SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
            return cupboard().withDatabase(sqLiteDatabase).query(Fingerprint.class).withSelection("username = ?", encodedUsername).get();
        } finally {
            helper.close();
        }
    }

    public static void updateOrCreateFingerprint(String username, String fingerprintData) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        try {
            String encodedUsername = Base64.encodeToString(username.getBytes(), Base64.DEFAULT);
            SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
            Fingerprint aFingerprint = cupboard().withDatabase(sqLiteDatabase).query(Fingerprint.class).withSelection("username = ?", encodedUsername).get();
            // With no existing row a new one is created; otherwise the found row is reused, so
            // repeated calls for a user overwrite the data instead of adding rows.
            if(aFingerprint == null) {
                aFingerprint = new Fingerprint();
                aFingerprint.setUsername(encodedUsername);
            }
            aFingerprint.setFingerprintData(fingerprintData);
            cupboard().withDatabase(helper.getWritableDatabase()).put(aFingerprint);
        } finally {
            helper.close();
        }
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFingerprintData() {
        return fingerprintData;
    }

    public void setFingerprintData(String fingerprintData) {
        this.fingerprintData = fingerprintData;
    }
}
