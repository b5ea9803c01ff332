// Small replacement for ActiveAndroid: base class of a stored row, saved and deleted by its Id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	private Long mId;

	public Long getId() {
		return mId;
	}

	void setId(Long id) {
		mId = id;
	}

	/** Inserts the row, or replaces the row with this Id once it has one. */
	public void save() {
		TableInfo table = TableInfo.of(getClass());
		ContentValues values = table.toValues(this);
		if (mId != null) {
			values.put("Id", mId);
		}
		long id = ActiveAndroid.getDatabase().insertWithOnConflict(table.getName(), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		if (id != -1) {
			mId = id;
		}
	}

	public void delete() {
		if (mId == null) {
			return;
		}
		TableInfo table = TableInfo.of(getClass());
		ActiveAndroid.getDatabase().delete(table.getName(), "Id = ?", new String[] { String.valueOf(mId) });
		mId = null;
	}
}
