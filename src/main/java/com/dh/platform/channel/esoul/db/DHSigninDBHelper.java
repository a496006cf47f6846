/*
 * Keeps a local SQLite store of sign-in records (uid, user name, account view, token, region,
 * time) through FinalDb, and caps it at the three most recently used accounts. Every public method
 * goes through initSignInfoDB, which builds the FinalDb handle once and reuses it for all later
 * calls. add writes or replaces a record and then deletes everything past the third newest by
 * time. When the stored database version is older than VERSION, the nested listener adds the
 * accountview and region columns and backfills accountview.
 */
package com.dh.platform.channel.esoul.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class DHSigninDBHelper {
	public static final String DB_NAME = "dhsignin.db";

	/**
	 * Raising this number is what triggers DHSigninDbUpdateListener; each version step needs a
	 * matching case in its switch.
	 */
	public static final int VERSION = 3;
	private FinalDb db;
	private Context mContext;
	private static DHSigninDBHelper helper;

	public DHSigninDBHelper(Context context) {
		mContext = context;
	}

	public static DHSigninDBHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DHSigninDBHelper(context);
		}
		return helper;
	}

	/**
	 * The handle is built lazily on the first call, and the context from that call is the one kept
	 * in the config; later contexts are ignored once db is set.
	 */
	public FinalDb initSignInfoDB(Context context) {
		if (db == null) {
			FinalDb.DaoConfig config = new FinalDb.DaoConfig();
			config.setContext(context);
			config.setDbName(DB_NAME);
			config.setDbVersion(VERSION);
			config.setDbUpdateListener(dbUpdateListener);
			// Whether FinalDb runs in debug mode comes from the framework's "dh_log" configuration
			// entry.
			boolean isDebug = DHFramework.getInstance().getConf(context).DATA
					.getBoolean("dh_log");
			config.setDebug(isDebug);
			db = FinalDb.create(config);
			db.checkTableExist(DHSigninInfo.class);
		}

		return db;
	}

	/**
	 * This listener works directly on the SQLiteDatabase passed to onUpgrade through the static
	 * helpers below, so it needs no helper instance.
	 */
	private static class DHSigninDbUpdateListener implements
			FinalDb.DbUpdateListener {

		@Override
		public void onUpgrade(SQLiteDatabase sqlite, int oldVersion,
				int newVersion) {
			Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);

			// The upgrade is skipped when the table is missing, so a device with no stored
			// sign-ins gets no ALTER statements.
			if (tableIsExist(sqlite,
					TableInfo.get(DHSigninInfo.class))) {
				// Every step after oldVersion runs, in order: from version 1, case 2 falls
				// through to case 3.
				switch (oldVersion + 1) {
				case 2:
					try {
						sqlite.execSQL("alter table DHSigninInfo"
								+ " add column "
								+ "accountview varchar(100)");
						Log.d("add accountview");
						updateAccountView(sqlite);
					} catch (SQLException e) {
						// A failed ALTER is only logged, and the next version step still runs.
						new DHException(e).log();
					}
				case 3:
					try {
						sqlite.execSQL("alter table DHSigninInfo"
								+ " add column "
								+ "region varchar(100)");
						Log.d("add region");
					} catch (SQLException e) {
						new DHException(e).log();
					}
					break;
				}

			}

		}
	}

	/*
	 * 更新DHSigninInfo accountview
	 */
	private static void updateAccountView(SQLiteDatabase db) {
		// Backfills rows that have no accountview: "guest@" accounts are removed, and every other
		// row takes its uname as its accountview.
		Log.d("update accountview");
		List<DHSigninInfo> list = findAll(db);
		Log.d(list.toString());
		for (DHSigninInfo info : list) {
			String accountview = info.getAccountview();
			if (DHTextUtils.isEmpty(accountview)) {
				if (info.getUname().startsWith("guest@")) {// 删除历史游客账户
					delAccount(db, info.getUid());
				} else {
					updateAccount(db, info.getUid(), info.getUname());// 更新历史 accountview

				}
			}
		}

	}

	/**
	 * The accountview value is written to the single row matching uid through a bound "uid = ?"
	 * argument.
	 */
	private static void updateAccount(SQLiteDatabase db, String uid,
			String accountview) {
		try {
			String sqlwhere = "uid = ?";
			String[] whereValue = { uid + "" };
			ContentValues cv = new ContentValues();
			cv.put("accountview", accountview);
			db.update("DHSigninInfo",
					cv, sqlwhere, whereValue);
		} catch (Exception e) {
			new DHException(e).log();
		}
	}

	/**
	 * result stays 0 when the delete throws, so the log line reports 0 rows.
	 */
	private static void delAccount(SQLiteDatabase db, String uid) {
		int result = 0;
		try {
			String sqlwhere = "uid = ?";
			String[] whereValue = { uid + "" };
			result = db.delete(
					"DHSigninInfo",
					sqlwhere, whereValue);
		} catch (Exception e) {
			new DHException(e).log();
		}
		Log.d("del signin complete, rows:" + result + ", where uid = "
				+ uid);
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param table
	 *            表信息
	 * @return
	 */
	private static boolean tableIsExist(SQLiteDatabase db, TableInfo table) {
		// A positive answer is cached on the TableInfo through setCheckDatabese, so later checks
		// skip the sqlite_master query; a negative answer is never cached.
		if (!table.isCheckDatabese()) {
			Cursor cursor = null;
			try {
				String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
						+ table.getTableName() + "' ";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						table.setCheckDatabese(true);
						return true;
					}
				}
			} catch (Exception e) {
				new DHException(e).log();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Only uid, uname and accountview are read, which is all updateAccountView needs; if an error
	 * occurs midway, the rows read so far are still returned.
	 */
	private static List<DHSigninInfo> findAll(SQLiteDatabase db) {
		List<DHSigninInfo> list = new ArrayList<DHSigninInfo>();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"DHSigninInfo",
					new String[] { "uid", "uname", "accountview" }, null,
					null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				DHSigninInfo data = new DHSigninInfo();
				data.setUid(cursor.getString((cursor.getColumnIndex("uid"))));
				data.setUname(cursor.getString((cursor.getColumnIndex("uname"))));
				data.setAccountview(cursor.getString((cursor
						.getColumnIndex("accountview"))));
				list.add(data);
			}
		} catch (Exception e) {
			new DHException(e).log();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 添加本地登录信息
	 * 
	 * @param context
	 * @param userinfo
	 *            用户登录信息实体
	 * @return
	 */
	public boolean add(Context context, DHSigninInfo userinfo) {
		// Returns false when either argument is null or when addOrUpdate reports failure; trimming
		// runs only after a successful write.
		boolean flag = false;
		if (context != null && userinfo != null) {
			FinalDb signinDb = initSignInfoDB(context);
			flag = signinDb.addOrUpdate(userinfo);
			if (flag) {
				deleteLimit3ToEnd(context);
			}
		} else {
			Log.e("userinfo is null or Context is null");
		}
		return flag;
	}

	/**
	 * 添加本地登录信息
	 * 
	 * @param context
	 * @param uid
	 * @param uname
	 * @param token
	 * @param accountview
	 * @param region
	 * @return
	 */
	public boolean add(Context context,String uid,String uname,String token,
			String accountview, String region) {
		DHSigninInfo info = new DHSigninInfo();
		info.setUid(uid);
		info.setUname(uname);
		info.setAccountview(accountview);
		info.setToken(token);
		info.setRegion(region);
		// The current time sets the record's place in the newest-first order that find and
		// deleteLimit3ToEnd use.
		info.setTime(System.currentTimeMillis());
		Log.d("add sign info: " + info.toString());
		return add(context, info);
	}

	/**
	 * 获取本地登录信息
	 * 
	 * @param context
	 * @return
	 */
	public List<DHSigninInfo> find(Context context) {
		List<DHSigninInfo> list = null;
		if (context != null) {
			FinalDb db = initSignInfoDB(context);
			// The string serves as the ORDER BY clause, so at most the three newest records come
			// back; the result is null when context is null.
			list = db.findAll(DHSigninInfo.class, "time DESC LIMIT 3");
		} else {
			Log.e("Context is null");
		}
		return list;
	}

	/**
	 * 根据uid获取某用户详细信息
	 * 
	 * @param uid
	 * @return
	 */
	public DHSigninInfo findUserById(Context context, String uid) {
		DHSigninInfo userInfo = null;
		if (context != null) {
			FinalDb db = initSignInfoDB(context);
			userInfo = db.findById(uid, DHSigninInfo.class);
		} else {
			Log.e("Context is null");
		}

		return userInfo;
	}

	/*
	 * 删除可登录用户limit 3后的数据
	 */
	private void deleteLimit3ToEnd(Context context) {
		if (context != null) {
			FinalDb db = initSignInfoDB(context);
			List<DHSigninInfo> list = db.findAll(DHSigninInfo.class,
					"time DESC LIMIT 3,-1");
			if (list != null && list.size() > 0) {
				for (DHSigninInfo userInfo : list) {
					delete(context, userInfo.getUid());
				}
			}
		} else {
			Log.e("Context is null");
		}

	}

	/**
	 * 删除登录信息
	 * 
	 * @param context
	 * @param uid
	 *            用户id
	 * @return
	 */
	public boolean delete(Context context, String uid) {
		boolean flag = false;
		// The method returns true whenever the arguments pass this check, whether or not a row
		// with that uid existed.
		if (context != null && !DHTextUtils.isEmpty(uid)) {
			FinalDb db = initSignInfoDB(context);
			db.deleteById(DHSigninInfo.class, uid);
			flag = true;
		} else {
			Log.e("Context is null or uid is null");
		}

		return flag;
	}

	/**
	 * 删除所有信息
	 * 
	 * @param context
	 * @return
	 */
	public boolean deleteAll(Context context) {
		boolean flag = false;
		if (context != null) {
			FinalDb db = initSignInfoDB(context);
			db.deleteAll(DHSigninInfo.class);
			flag = true;
		} else {
			Log.e("Context is null");
		}

		return flag;
	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when
	 * initSignInfoDB passes it to the config.
	 */
	private DHSigninDbUpdateListener dbUpdateListener = new DHSigninDbUpdateListener();
}
