/*
 * Wraps the app's SQLite file through SQLiteOpenHelper and opens one writable connection in the
 * constructor. Every helper method then uses that connection through the db field. onCreate makes
 * seven tables on first open. Callers pass raw SQL or table names to the generic methods, and
 * cursorToList turns any query result into a list of maps keyed by column name.
 */
package com.example.qebb.tools;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySQLiteOpenHelper  extends SQLiteOpenHelper{

	private SQLiteDatabase db = null;
	
	public static final String DBNAME = "bbqn.db";
	
	
	
	private static final int VERSION = 1;
	
	
	public MySQLiteOpenHelper(Context context) {
		super(context,DBNAME,null,VERSION);
		// getWritableDatabase creates the file and runs onCreate on first use, so db is non-null
		// once the constructor returns.
		this.getConnection();
	}
	
	/**
	 * 初始化数据库
	 */
	public void getConnection(){
		db = getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql2 = "create table user_info(_id integer primary key," +
				"user_fansnum text,user_nickname text,user_mark text," +
				"user_scores text,user_mphotourl text,user_birthtip text ,user_babyage text)";
		db.execSQL(sql2);
		String sql1 = "create table bbqn_user(_id integer primary key,uid text,ctype text,ctime text," +
				"oauth_token text,oauth_token_secret text)";
		db.execSQL(sql1);
		String sql3 = "create table enter_bbqn(_id integer primary key,index_id text," +
				"my text,myone text,mytwo text,myfour text)";
		db.execSQL(sql3);
		String sql4 = "create table details_bbqn(_id integer primary key,index_id text)";
		db.execSQL(sql4);
		String sql5 = "create table place_bbqn(_id integer primary key,index_id text)";
		db.execSQL(sql5);
		String sql6 = "create table center_bbqn(_id integer primary key,index_id text)";
		db.execSQL(sql6);
		String sql7 = "create table fimally_bbqn(_id integer primary key,index_id text)";
		db.execSQL(sql7);
	}

	/**
	 * 增加一条记录
	 * @param cv
	 * @param dbName
	 * @return
	 */
	public boolean insertData(ContentValues cv ,String dbName){
	
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so -1 maps to false.
		return db.insert(dbName,null, cv)>0;
	}
	
	public void deleteTable(){
		String sql = "delete from bbqn_user";
		db.execSQL(sql);
	}
	/**
	 * 查询全部的记录
	 * @return
	 */
	public List<String> selectNotes(){
		List<String> listStr = new ArrayList<String>();
		String sql = "select * from bbqn_user";
		Cursor cursor = db.rawQuery(sql,null);
		
		while(cursor.moveToNext()){
			// Index 1 is uid because bbqn_user is created as (_id, uid, ...), so that column order
			// must stay.
			String uid = cursor.getString(1);
			listStr.add(uid);
		}
		cursor.close();
		return listStr;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion){
			db.execSQL("DROP TABLE IF EXISTS bbqn_user");
			this.onCreate(db);
		}	
	}
	
	public Cursor selectCursor(String sql,String[] arrStr){
		
		
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(sql, arrStr);
		
	}
	
	
	/**
	 * 删除一条记录
	 * @param uid
	 */
	public void deleteNotes(String uid){
		String sql = "delete from bbqn_user where uid = ?";
		// uid is bound as an argument, so quotes inside it need no escaping.
		db.execSQL(sql,new Object[]{uid});
	}
	
	public void deleteUser(String user_info){
		// SQLite binds values only, never table names, which is why the name is concatenated into
		// the SQL.
		String sql = "delete from "+user_info;
		db.execSQL(sql,new Object[]{});
	}
	
	public int selectCount(String sql,String[] arrStr){
		
		Cursor cursor = db.rawQuery(sql, arrStr);
		
		// getCount is the number of result rows. For example, "select * from bbqn_user" over two
		// rows gives 2.
		int count = cursor.getCount();
		
		if(cursor!=null){
			cursor.close();
		}
		return count;
	}
	
	/**
	 * 根据sql语句查询，返回结果集
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public List<Map<String,Object>> selectData(String sql,String[] selectionArgs){
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return cursorToList(cursor);
	}
	
	/**
	 * 根据sql语句更新数据
	 * @param sql
	 * @param bindArgs
	 * @return
	 */
	public boolean updateData(String sql,Object[] bindArgs){
		try {
			// Any exception is printed and turned into false, so callers see only success or
			// failure.
			db.execSQL(sql, bindArgs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 将结果集转换为List<Map<String,Object>>
	 * @param cursor
	 * @return
	 */
	@SuppressLint("NewApi")
	public List<Map<String,Object>> cursorToList(Cursor cursor){
		// Reads from the cursor's current position onward, so a fresh cursor from rawQuery yields
		// every row. NULL cells are stored as null under their column name. The cursor is closed
		// at the end and cannot be reused. getType needs API 11, hence the SuppressLint.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		while(cursor.moveToNext()){
			//获取所有字段名
			 String[] cols_name = cursor.getColumnNames();
			 Map<String,Object> map = new HashMap<String,Object>();
			 
			 //遍历cols_name,并通过getType()方法判断字段类型，然后调用相应的get**()方法
			 for(int i=0;i<cols_name.length;i++){
				 Object o = null;
				 switch(cursor.getType(i)){
				   case Cursor.FIELD_TYPE_BLOB://BLOB类型，使用getBlob得到字节流
					   o = cursor.getBlob(i);
					   break;
				   case Cursor.FIELD_TYPE_FLOAT:// 浮点类型，使用getFloat()取值
					   o=cursor.getFloat(i);
					   break;
				   case Cursor.FIELD_TYPE_INTEGER://int类型，使用getInt()取值
					   o = cursor.getInt(i);
					   break;
				   case Cursor.FIELD_TYPE_STRING://String类型，使用getString取值
					   o = cursor.getString(i);
					   break;
				   case Cursor.FIELD_TYPE_NULL:
					   break;
				 }
				 map.put(cols_name[i], o);
			 }
			 list.add(map);
		}
		if(cursor!=null){
			cursor.close();
		}
		return list;
	}
}
