// Small replacement for ActiveAndroid: the table, where clause and order of a Select or Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private String[] mArgs;
	private String mOrderBy;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	/** A clause with ? placeholders; the args are bound as parameters. */
	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			mArgs[i] = args[i] == null ? null : String.valueOf(args[i]);
		}
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	/** The matching rows for a Select; for a Delete, removes them and returns null. */
	public <T extends Model> List<T> execute() {
		TableInfo table = TableInfo.of(mType);
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (mDelete) {
			db.delete(table.getName(), mWhere, mArgs);
			return null;
		}
		Cursor cursor = db.query(table.getName(), null, mWhere, mArgs, null, null, mOrderBy);
		List<T> rows = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				rows.add(table.<T>read(cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
