/*
 * Stores per-user notice texts in a private SQLite file. Each public method opens the database,
 * creating the table if it is missing, runs one statement and closes the database in finally, so
 * no connection stays open between calls. Errors are printed and swallowed: writes fail silently
 * and reads return whatever was collected.
 */
package com.galrarel.androidtrade.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLDBUtil {

	/**
	 * One static handle shared by all callers. Each open reassigns it, and each close closes
	 * whatever it holds at that moment.
	 */
	static SQLiteDatabase myPriceSqlite;
	               
	public static void createOrOpenDatabase() {
		try {
			myPriceSqlite = MyApplication.getContext().openOrCreateDatabase("myPriceSqlite.db", Context.MODE_PRIVATE, null);
			myPriceSqlite
					.execSQL("create table if not exists noticeTable(id INTEGER PRIMARY KEY AUTOINCREMENT,userId varchar(20),info text);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeDatabase() {
		try {
			// If opening never succeeded, the field is null and the resulting NullPointerException
			// is printed, not thrown.
			myPriceSqlite.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除消息 info列表
	public static void deleteNoticeTable(int id, String userId) {
		try {
			createOrOpenDatabase();
			String sql = "delete from noticeTable where id=? and userId=?";
			// A row is removed only when both id and userId match.
			myPriceSqlite.execSQL(sql, new Object[]{id, userId});
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	// 删除所有消息
	public static void deleteNoticeTableAll(String userId) {
		try {
			createOrOpenDatabase();
			String sql = "delete from noticeTable where userId=?";
			myPriceSqlite.execSQL(sql, new Object[]{userId});
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	// 取得消息
	public static List<String> getNoticeTable(String userId) {
		Cursor cursor = null;
		List<String> list = new ArrayList<>();
		try {
			createOrOpenDatabase();
			cursor = myPriceSqlite.rawQuery("select * from noticeTable where " +
					"userId=?", new String[]{userId});
			// moveToFirst is false when there are no rows, so the list stays empty. Otherwise the
			// loop takes getCount steps and visits every row in query order.
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					list.add(cursor.getString(cursor.getColumnIndex("info")));
					cursor.moveToNext();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return list;
	}

	// 插入消息
	public static void insertNticeTable(String userId, String info) {
		try {
			createOrOpenDatabase();
			myPriceSqlite.execSQL("insert into noticeTable(userId,info) values" +
					"(?,?)", new Object[]{userId, info});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}
}
