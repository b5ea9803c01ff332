// Small replacement for ActiveAndroid: opens the app's SQLite database "Application.db".
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
	private static volatile SQLiteOpenHelper sHelper;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		dispose();
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are made from the model classes when first used (TableInfo.of).
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized void dispose() {
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
		}
		TableInfo.clear();
	}

	/** The open database; initialize must have run. */
	public static SQLiteDatabase getDatabase() {
		return sHelper.getWritableDatabase();
	}
}
