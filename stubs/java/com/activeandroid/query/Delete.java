// Small replacement for ActiveAndroid: starts a query deleting model rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
