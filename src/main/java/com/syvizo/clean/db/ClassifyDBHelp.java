/*
 * SQLiteOpenHelper for classify.db at version 1. onCreate makes the classify table with id, name,
 * path and pos columns, and onUpgrade does nothing, so a version bump leaves the schema as it is.
 */
package com.syvizo.clean.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassifyDBHelp extends SQLiteOpenHelper {
	/**
	 * 数据库名
	 */
	private static final String DB_NAME = "classify.db";
	/**
	 * 数据库的版本号
	 */
	private static final int VERSION = 1;

	private static ClassifyDBHelp instance;

	public ClassifyDBHelp(Context context)
	{
		super(context, DB_NAME, null, VERSION);

	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS lets this run against a file that already has the table without raising an
		// error.
		db.execSQL("CREATE TABLE IF NOT EXISTS classify(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR,path VARCHAR,pos INTEGER )");
	}

	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}

}
