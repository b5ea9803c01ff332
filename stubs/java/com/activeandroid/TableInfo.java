// Small replacement for ActiveAndroid: a model class's table, made from its @Table/@Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
	private static final Map<Class<?>, TableInfo> sTables = new HashMap<Class<?>, TableInfo>();

	private final Class<? extends Model> mType;
	private final String mName;
	private final List<Field> mFields = new ArrayList<Field>();

	/** The table of a model class, created in the database the first time it is asked for. */
	public static synchronized TableInfo of(Class<? extends Model> type) {
		TableInfo info = sTables.get(type);
		if (info == null) {
			info = new TableInfo(type);
			// Unlike ActiveAndroid, which creates every model's table when the database is
			// created, this stub creates a table on its first lookup.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.mName)
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : info.mFields) {
				Class<?> t = f.getType();
				boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class;
				// Unlike ActiveAndroid's typed columns, booleans and floats are stored here as
				// TEXT.
				sql.append(", ").append(columnOf(f)).append(integer ? " INTEGER" : " TEXT");
			}
			ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
			sTables.put(type, info);
		}
		return info;
	}

	static synchronized void clear() {
		sTables.clear();
	}

	private TableInfo(Class<? extends Model> type) {
		mType = type;
		Table table = type.getAnnotation(Table.class);
		mName = table != null ? table.name() : type.getSimpleName();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					mFields.add(f);
				}
			}
		}
	}

	private static String columnOf(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	public String getName() {
		return mName;
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : mFields) {
				Object v = f.get(model);
				String column = columnOf(f);
				if (v == null) {
					values.putNull(column);
				} else if (v instanceof Integer) {
					values.put(column, (Integer) v);
				} else if (v instanceof Long) {
					values.put(column, (Long) v);
				} else {
					values.put(column, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** A new instance of the model class filled from the cursor's current row. */
	@SuppressWarnings("unchecked")
	public <T extends Model> T read(Cursor cursor) {
		try {
			T model = (T) mType.getDeclaredConstructor().newInstance();
			model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
			for (Field f : mFields) {
				int i = cursor.getColumnIndex(columnOf(f));
				if (i < 0) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(model, cursor.isNull(i) ? null : cursor.getString(i));
				} else if (t == long.class || t == Long.class) {
					f.set(model, cursor.isNull(i) && t == Long.class ? null : Long.valueOf(cursor.getLong(i)));
				} else {
					f.set(model, cursor.isNull(i) && t == Integer.class ? null : Integer.valueOf(cursor.getInt(i)));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
