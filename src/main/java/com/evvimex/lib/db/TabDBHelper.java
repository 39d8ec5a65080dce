/*
 * Stores cached text records in one SQLite file through a single shared helper. Every table has
 * the same columns: content, hash, param, face, created, phone and an autoincrement id. A row is
 * found by its phone, face and param values. Creation and upgrades drop tables and build them
 * again, so stored rows are lost for every table that gets rebuilt. `put` overwrites a record,
 * `add` only inserts, `edit` and `delete` match on content as well, and `get` and `getList` read
 * one row or all matching rows.
 */
package com.evvimex.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TabDBHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME_USER = "user";
	public static final String TABLE_NAME_AREA = "area";
	public static final String TABLE_NAME_HOUSE = "house";
	public static final String TABLE_NAME_WORKFLOW = "workflow";
	public static final String TABLE_NAME_IMG = "img";
	public static final String TABLE_NAME_MATERIAL = "material";
	public static final String TABLE_NAME_ACCEPTANCE = "acceptance";
	public static final String TABLE_NAME_BUDGET = "budget";
	public static final String TABLE_NAME_EXPENSES = "expenses";
	public static final String TABLE_NAME_INCOMES = "incomes";
	public static final String TABLE_NAME_WORKER = "worker";
	public static final String TABLE_NAME_SIGN = "sign";
	public static final String TABLE_NAME_LOCALIMG = "local_img";
	public static final String TABLE_NAME_LOCALIMG2 = "local_img2";
	public static final String TABLE_NAME_COMPLAIN = "complain";
	public static final String TABLE_NAME_COMPLAIN_REPLY = "complainreply";
	//地块巡检
	public static final String TABLE_NAME_Check = "user_check";
	//任务环节验收检查
	public static final String TABLE_NAME_CheckPunish="check_punish";
	public static final String TABLE_NAME_CheckPunish_Detail="check_punish_detail";

	//农户沟通记录
	public static final String TABLE_NAME_CommunicateLogFace="communicate_log";

	public static final String TABLE_NAME_WorkerEvaluate="worker_evaluate";
	public static final String TABLE_NAME_WorkerEvaluate_Detail="worker_evaluate_detail";

	
	/**
	 * These names are shared by every table that `create` builds; `get` and `getList` read back
	 * all of them except id.
	 */
	public static final String COLUMN_NAME_PARAM = "param";
	public static final String COLUMN_NAME_FACE = "face";
	public static final String COLUMN_NAME_CONTENT = "content";
	public static final String COLUMN_NAME_PHONE = "phone";
	public static final String COLUMN_NAME_HASH = "hash";
	public static final String COLUMN_NAME_CREATED = "created";
	public static final String COLUMN_NAME_ID = "id";
	
	/**
	 * Raising this number triggers `onUpgrade`, and only an upgrade from 100 to 101 keeps any
	 * tables.
	 */
	private static final int VERSION = 101;// 版本号
	public static String DBNAME = "shjWork.db";

	/**
	 * The only instance; the constructor is private, so the CRUD methods' use of `instance` refers
	 * to this same object.
	 */
	private static TabDBHelper instance = null;

	/**
	 * Double-checked creation. The first caller's context is passed to the `SQLiteOpenHelper`
	 * constructor, and later calls ignore their argument.
	 */
	public static TabDBHelper getInstance(Context context) {
		if(instance == null) {
            synchronized (TabDBHelper.class) {
                if(instance == null) {
					instance = new TabDBHelper(context);
                }
            }
        }
		return instance;
	}
	
	private TabDBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Routed through `add`, whose drops do nothing on a fresh database because of IF EXISTS.
		add(db);
	}

	/**
	 * Drops and then recreates all 22 tables, so every stored row is lost. The drops must come
	 * first because `create` uses a plain CREATE TABLE, which fails if the table already exists.
	 */
	private void add(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AREA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_HOUSE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_WORKFLOW);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_IMG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MATERIAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ACCEPTANCE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BUDGET);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EXPENSES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INCOMES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_WORKER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SIGN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LOCALIMG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LOCALIMG2);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_COMPLAIN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_COMPLAIN_REPLY);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_CommunicateLogFace);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_Check);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_CheckPunish);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_CheckPunish_Detail);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_WorkerEvaluate);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_WorkerEvaluate_Detail);
       	
		create(db,TABLE_NAME_AREA);
		create(db,TABLE_NAME_USER);
		create(db,TABLE_NAME_HOUSE);
		create(db,TABLE_NAME_WORKFLOW);
		create(db,TABLE_NAME_IMG);
		create(db,TABLE_NAME_MATERIAL);
		create(db,TABLE_NAME_ACCEPTANCE);
		create(db,TABLE_NAME_BUDGET);
		create(db,TABLE_NAME_EXPENSES);
		create(db,TABLE_NAME_INCOMES);
		create(db,TABLE_NAME_WORKER);
		create(db,TABLE_NAME_SIGN);
		create(db,TABLE_NAME_LOCALIMG);
		create(db,TABLE_NAME_LOCALIMG2);
		create(db,TABLE_NAME_COMPLAIN);
		create(db,TABLE_NAME_COMPLAIN_REPLY);
		create(db,TABLE_NAME_CommunicateLogFace);
		create(db,TABLE_NAME_Check);
        create(db,TABLE_NAME_CheckPunish);
        create(db,TABLE_NAME_CheckPunish_Detail);
		create(db,TABLE_NAME_WorkerEvaluate);
		create(db,TABLE_NAME_WorkerEvaluate_Detail);
	}
	
	/**
	 * Builds the shared schema. id is the only declared key, and nothing marks phone, face or
	 * param as NOT NULL.
	 */
	private void create(SQLiteDatabase db,String tName) {
		String CreateSql ="CREATE TABLE "+tName+" (" +
				COLUMN_NAME_CONTENT +" TEXT, "+
				COLUMN_NAME_HASH +" Text, "+
				COLUMN_NAME_PARAM+" Text, "+
				COLUMN_NAME_FACE+" Text, "+
				COLUMN_NAME_CREATED+" Text, "+
				COLUMN_NAME_PHONE+" Text, "+
				COLUMN_NAME_ID+" INTEGER PRIMARY KEY AUTOINCREMENT "+
				");";
		db.execSQL(CreateSql);
		// The two local image tables get no unique index, so they can hold several rows with the
		// same phone, face and param.
		if(!tName.equals(TABLE_NAME_LOCALIMG) && !tName.equals(TABLE_NAME_LOCALIMG2)){//先不设置唯一键
			// The index name contains a hyphen, which is why it is quoted with backticks. This
			// index is what makes `put` replace and `add` reject a duplicate key.
			String indexSql="CREATE UNIQUE INDEX `unique-"+tName+"` ON "+tName+" ("+COLUMN_NAME_PHONE+","+COLUMN_NAME_FACE+","+COLUMN_NAME_PARAM+")";
			db.execSQL(indexSql);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From 100 to 101, only the worker evaluation, communication log, check and second local
		// image tables are rebuilt, and the other tables keep their rows. Example: a database at
		// 99 takes the else branch and has all 22 tables emptied.
		if(oldVersion == 100){
			if(newVersion == 101){
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_WorkerEvaluate);
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_WorkerEvaluate_Detail);
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_CommunicateLogFace);
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_Check);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LOCALIMG2);
				create(db,TABLE_NAME_WorkerEvaluate);
				create(db,TABLE_NAME_WorkerEvaluate_Detail);
				create(db,TABLE_NAME_CommunicateLogFace);
				create(db,TABLE_NAME_Check);
				create(db,TABLE_NAME_LOCALIMG2);
			}else{
				add(db);
			}
		}else {
			add(db);
		}
	}
	
	/**
	 * 查找
	 */
	public HashMap<String, String> get(String table,String phone,String face,String param) {
		SQLiteDatabase db = instance.getReadableDatabase();
		HashMap<String, String> info = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + table + " where "
					+ COLUMN_NAME_PHONE + " = ?"
					+ " AND "+COLUMN_NAME_FACE+" = ? "
					+ " AND "+COLUMN_NAME_PARAM+ " = ? ",
					new String[] { phone,face,param });
			// Only the first matching row is read; the result is null when nothing matches or when
			// the database is not open.
			if (cursor.moveToNext()) {
				info = new HashMap<String, String>();
				info.put(COLUMN_NAME_PARAM,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARAM)));
				info.put(COLUMN_NAME_CONTENT,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
				info.put(COLUMN_NAME_HASH,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HASH)));
				info.put(COLUMN_NAME_CREATED,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED)));
				info.put(COLUMN_NAME_FACE,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACE)));
				info.put(COLUMN_NAME_PHONE,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE)));
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * 查找
	 */
	public ArrayList<HashMap<String, String>> getList(String table, String phone, String face, String param) {
		SQLiteDatabase db = instance.getReadableDatabase();
		// Never null. It is empty when nothing matches, and can hold more than one map only for
		// the two local image tables, which have no unique index.
		ArrayList<HashMap<String, String>> rtnList=new ArrayList<HashMap<String, String>>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + table + " where "
							+ COLUMN_NAME_PHONE + " = ?"
							+ " AND " + COLUMN_NAME_FACE + " = ? "
							+ " AND " + COLUMN_NAME_PARAM + " = ? ",
					new String[]{phone, face, param});
			while (cursor.moveToNext()) {
				HashMap<String, String> info = new HashMap<String, String>();
				info.put(COLUMN_NAME_PARAM,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARAM)));
				info.put(COLUMN_NAME_CONTENT,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
				info.put(COLUMN_NAME_HASH,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HASH)));
				info.put(COLUMN_NAME_CREATED,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED)));
				info.put(COLUMN_NAME_FACE,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FACE)));
				info.put(COLUMN_NAME_PHONE,
						cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE)));
				rtnList.add(info);
			}
			cursor.close();
		}
		return rtnList;
	}

	/**
	 * 覆盖
	 * @param table
	 * @param face
	 * @param param
	 */
	public void put(String table,String phone,String face,String param,String content,String hash) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_CONTENT, content);
		cv.put(COLUMN_NAME_HASH, hash);
		cv.put(COLUMN_NAME_PARAM, param);
		// Stored as whole seconds since the epoch.
		cv.put(COLUMN_NAME_CREATED, System.currentTimeMillis()/1000);
		cv.put(COLUMN_NAME_FACE, face);
		cv.put(COLUMN_NAME_PHONE, phone);
		if (db.isOpen()) {
			// With the unique index, replace deletes any row with the same phone, face and param
			// and inserts a new one, so the id changes. In the local image tables it simply
			// appends a row.
			db.replace(table, null, cv);
		}
	}
	
	/**
	 * 添加
	 * @param table
	 * @param face
	 * @param param
	 */
	public void add(String table,String phone,String face,String param,String content,String hash) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_CONTENT, content);
		cv.put(COLUMN_NAME_HASH, hash);
		cv.put(COLUMN_NAME_PARAM, param);
		cv.put(COLUMN_NAME_CREATED, System.currentTimeMillis()/1000);
		cv.put(COLUMN_NAME_FACE, face);
		cv.put(COLUMN_NAME_PHONE, phone);
		if (db.isOpen()) {
			// `SQLiteDatabase.insert` returns -1 instead of throwing when the unique index rejects
			// the row, and that result is discarded, so adding an existing key leaves the old row
			// and reports nothing.
			db.insert(table, null, cv);
		}
	}
	
	/**
	 * 修改
	 * @param table
	 * @param phone
	 * @param face
	 * @param param
	 * @param hash
	 */
	public void edit(String table,String phone,String face,String param,String content,String hash,long mTime) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_CONTENT, content);
		cv.put(COLUMN_NAME_HASH, hash);
		cv.put(COLUMN_NAME_PARAM, param);
		// A non-positive time leaves the stored created value as it is.
		if(mTime>0){
			cv.put(COLUMN_NAME_CREATED, mTime);
		}
		cv.put(COLUMN_NAME_FACE, face);
		cv.put(COLUMN_NAME_PHONE, phone);
		if (db.isOpen()) {
			// Content is both a match condition and a new value, so only rows whose content
			// already equals the argument change. Example: calling with content "a" updates hash,
			// and created if given, of rows whose content is "a"; rows with other content are not
			// touched.
			db.update(table, cv,
					COLUMN_NAME_PHONE + " = ?"
					+ " AND "+COLUMN_NAME_FACE+" = ? "
					+ " AND "+COLUMN_NAME_PARAM+ " = ? "
					+ " AND "+COLUMN_NAME_CONTENT+ " = ? ",
					new String[] { phone,face,param,content });
		}
	}
	
	/**
	 * 删除
	 * @param table
	 * @param phone
	 * @param param
	 * @param content
	 */
	public void delete(String table,String phone,String face,String param,String content) {
		SQLiteDatabase db = instance.getWritableDatabase();
		if (db.isOpen()) {
			// Removes only rows where all four values match, so a row whose content differs from
			// the argument stays.
			db.delete(table, COLUMN_NAME_PHONE + " = ?"
					+ " AND "+COLUMN_NAME_FACE+" = ? "
					+ " AND "+COLUMN_NAME_PARAM+ " = ? "
					+ " AND "+COLUMN_NAME_CONTENT+ " = ? ",
					new String[] { phone,face,param,content });
		}
	}
}
