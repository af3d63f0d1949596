/*
 * Stores user categories in the classify table through one writable database, which the private
 * constructor opens. getInstance builds that single instance lazily with double-checked locking.
 * Each write runs in its own transaction. add also derives the storage path and sets pos equal to
 * the new row id. delete then hands the id to TblImg. query() reads the rows ordered by pos into
 * ClassifyBean objects.
 */
package com.syvizo.clean.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.syvizo.clean.common.bean.ClassifyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class ClassifyManager
{
	private Context context;
	private ClassifyDBHelp dbHelper;
	private SQLiteDatabase db;
	private static ClassifyManager instance;

	/**
	 * Only the context passed on the first call is kept; later calls ignore their argument.
	 */
	public static ClassifyManager getInstance(Context context){
		if(instance == null)
		{
			synchronized (ClassifyManager.class) {
				if(instance == null){
					instance = new ClassifyManager(context);
				}
			}
		}
		return instance;
	}

	private ClassifyManager(Context context)
	{
		this.context = context;
		dbHelper = new ClassifyDBHelp(context);
		// Opened once here and reused by every method until closeDB.
		db = dbHelper.getWritableDatabase();
	}
	
	

	/**
	 * 修改分类的位置
	 */
	public void updatePosition(ClassifyBean classifyBean)
	{
		db.beginTransaction(); // 开始事务
		try
		{
			// Only pos changes for the matching id; an id with no row updates nothing and raises
			// no error.
			db.execSQL("UPDATE classify SET pos=? WHERE id=?", new Object[]
			{ classifyBean.position, classifyBean.id });

			// Without this mark, endTransaction rolls the update back, and the same rollback
			// happens if execSQL throws.
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally
		{
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * 更新分类名字
	 */
	public void updateName(ClassifyBean classifyBean)
	{
		db.beginTransaction(); // 开始事务
		try
		{
			db.execSQL("UPDATE classify SET name=? WHERE id=?", new Object[]
			{ classifyBean.name, classifyBean.id });

			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally
		{
			db.endTransaction(); // 结束事务
		}
	}

	// ============================================
	public void delete(ClassifyBean classifyBean)
	{
		db.beginTransaction(); // 开始事务
		try
		{
			db.execSQL("DELETE FROM classify  WHERE id=?", new Object[]
			{ classifyBean.id });

			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally
		{
			db.endTransaction(); // 结束事务
		}
		// 当删除一个分类的时候还原所有的分类下的照片
		TblImg.restoreClassifyByClassID(classifyBean.id);
	}

	// ============================================
	public long add(ClassifyBean classifyBean)
	{
		long id;
		db.beginTransaction(); // 开始事务
		try
		{
			ContentValues values = new ContentValues();
			values.put("name", classifyBean.name);
			
			//创建路径
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/PhotoClean/Album/"+classifyBean.name;
			values.put("path", path);
			
			// insert returns the new row id, or -1 if the insert failed.
			id = db.insert("classify", null, values);
			// A new row gets pos equal to its id; for example, id 5 gets pos 5. query() therefore
			// lists new categories in creation order until updatePosition reorders them.
			db.execSQL("update classify set pos = ? where id = ?", new Object[]
					{ id, id });

			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally
		{
			db.endTransaction(); // 结束事务
		}
		return id;
	}

	/**
	 * 查询所有分类
	 */
	public List<ClassifyBean> query()
	{
		ArrayList<ClassifyBean> classifyBeans = new ArrayList<ClassifyBean>();
		Cursor c = queryTheCursor();
		// The cursor starts before the first row, so an empty table gives an empty list.
		while (c.moveToNext())
		{
			ClassifyBean classifyBean = new ClassifyBean();
			classifyBean.id = c.getInt(c.getColumnIndex("id"));
			classifyBean.name = c.getString(c.getColumnIndex("name"));
			classifyBean.position = c.getInt(c.getColumnIndex("pos"));
			classifyBean.path = c.getString(c.getColumnIndex("path"));
			classifyBeans.add(classifyBean);
		}
		c.close();
		return classifyBeans;
	}

	/**
	 * 根据ID查看classify
	 */
	public ClassifyBean query(int id)
	{
		Cursor c = db.rawQuery("SELECT * FROM classify where id = ?",
				new String[]
				{ String.valueOf(id) });
		// An id with no row still returns this bean with none of its fields set from the database,
		// never null.
		ClassifyBean classifyBean = new ClassifyBean();
		if (c.moveToFirst())
		{
			classifyBean.id = c.getInt(c.getColumnIndex("id"));
			classifyBean.name = c.getString(c.getColumnIndex("name"));
			classifyBean.position = c.getInt(c.getColumnIndex("pos"));
			classifyBean.path = c.getString(c.getColumnIndex("path"));
		}
		c.close();
		return classifyBean;
	}

	// ============================================
	public Cursor queryTheCursor()
	{
		// The caller owns the returned cursor and must close it, as query() does.
		Cursor c = db.rawQuery("SELECT * FROM classify ORDER BY pos ASC",
				null);
		return c;
	}

	public void closeDB()
	{
		// The instance field is not cleared here, so getInstance keeps returning this manager with
		// its database closed.
		db.close();
	}

}
