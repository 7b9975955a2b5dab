/*
 * Lazily builds one SQLite helper for a database file whose tables come from the models registered
 * with Cupboard in the static block. Creating the tables and upgrading them to a new version are
 * both left to Cupboard, for those registered models.
 */
package com.fentafen.gua.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentafen.gua.authentication.saml.Fingerprint;
import com.fentafen.gua.util.FrameworkHook;

import nl.qbusict.cupboard.CupboardFactory;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gua.db";
	private static final int DATABASE_VERSION = 2;
	static private DatabaseHelper instance;

	/**
	 * The first call builds the helper from the application held by FrameworkHook, so that hook
	 * must already hold it; later calls return the same helper.
	 */
	public static DatabaseHelper getInstance() {
		if(instance == null) {
			instance = new DatabaseHelper(FrameworkHook.getInstance().getApplication());
		}

		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	static {
		// register our models
		CupboardFactory.cupboard().register(Fingerprint.class);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		CupboardFactory.cupboard().withDatabase(db).createTables();
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CupboardFactory.cupboard().withDatabase(db).upgradeTables();
		
	}
}
