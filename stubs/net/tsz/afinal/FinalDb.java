/*
 * Maps entity objects to rows of one SQLite database. Each read, write and delete looks the class
 * up in the shared TableInfo cache and goes through checkTableExist. That method builds CREATE
 * TABLE IF NOT EXISTS from the fields (long and int as INTEGER, the rest TEXT, the key field as
 * PRIMARY KEY), and only does so until that class's TableInfo is flagged. Writes store each field
 * as its string form under CONFLICT_REPLACE. Reads rebuild objects through the no-argument
 * constructor and skip null or missing columns.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement for afinal's FinalDb (afinal is not served by the registries here), on the
 * platform's SQLite: one database per DaoConfig, a table per entity class (TableInfo), and the
 * calls the app makes: create the table, insert-or-replace by key, find all (with an ORDER BY
 * clause), find/delete by key, delete all. Fields of type String, long and int.
 */
public class FinalDb {
	private final SQLiteDatabase db;
	private final boolean debug;

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public static class DaoConfig {
		private Context context;
		private String dbName = "afinal.db";
		private int dbVersion = 1;
		private boolean debug;
		private DbUpdateListener dbUpdateListener;

		public void setContext(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
			this.dbUpdateListener = dbUpdateListener;
		}
	}

	private FinalDb(final DaoConfig config) {
		debug = config.debug;
		db = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (config.dbUpdateListener != null) {
					config.dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(DaoConfig config) {
		return new FinalDb(config);
	}

	public void checkTableExist(Class<?> clazz) {
		TableInfo table = TableInfo.get(clazz);
		if (table.isCheckDatabese()) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append(" (");
		for (Field f : table.getFields()) {
			boolean number = f.getType() == long.class || f.getType() == int.class;
			sql.append(f.getName()).append(number ? " INTEGER" : " TEXT").append(f == table.getId() ? " PRIMARY KEY, " : ", ");
		}
		sql.setLength(sql.length() - 2);
		exec(sql.append(")").toString());
		table.setCheckDatabese(true);
	}

	public boolean addOrUpdate(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		checkTableExist(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : table.getFields()) {
				Object value = f.get(entity);
				values.put(f.getName(), value == null ? null : String.valueOf(value));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		log("replace into " + table.getTableName() + " " + values);
		return db.insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, null, null, orderBy);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, TableInfo.get(clazz).getId().getName() + " = ?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo table = TableInfo.get(clazz);
		checkTableExist(clazz);
		log("delete from " + table.getTableName() + " where " + table.getId().getName() + " = " + id);
		db.delete(table.getTableName(), table.getId().getName() + " = ?", new String[] { String.valueOf(id) });
	}

	public void deleteAll(Class<?> clazz) {
		checkTableExist(clazz);
		log("delete from " + TableInfo.get(clazz).getTableName());
		db.delete(TableInfo.get(clazz).getTableName(), null, null);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		TableInfo table = TableInfo.get(clazz);
		checkTableExist(clazz);
		log("select from " + table.getTableName() + " where " + where + " order by " + orderBy);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table.getTableName(), null, where, args, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : table.getFields()) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					f.set(entity, f.getType() == long.class ? (Object) cursor.getLong(i)
							: f.getType() == int.class ? (Object) cursor.getInt(i) : cursor.getString(i));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private void exec(String sql) {
		log(sql);
		db.execSQL(sql);
	}

	private void log(String msg) {
		if (debug) {
			Log.d("FinalDb", msg);
		}
	}
}
