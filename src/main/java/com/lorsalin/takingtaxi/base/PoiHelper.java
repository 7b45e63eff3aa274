/*
 * Keeps a small SQLite table of PoiItem places keyed by title, and counts how many times each
 * title is inserted. queryPoiItems returns the ten most counted places, rebuilt as PoiItem
 * objects. The database handed to onCreate, onUpgrade or onDowngrade is cached, and the overridden
 * getWritableDatabase returns it. SQLiteOpenHelper rejects a nested getWritableDatabase call while
 * the database is still being opened, so without the cache, createPoiTable could not run from
 * inside onCreate.
 */
package com.lorsalin.takingtaxi.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiHelper extends SQLiteOpenHelper {
 
	public static String sqlite = "poi";
	public static int factory = 1;
	// basic table
	public static final String POIITEM = "poi_table";

	/**
	 * Once one of the lifecycle callbacks sets this, every later getWritableDatabase call returns
	 * it instead of asking the base helper.
	 */
	private SQLiteDatabase mDefaultWritableDatabase=null;

	private Context mContext;
	public PoiHelper(Context context){
		super(context, sqlite, null, factory);
		mContext = context;
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.mDefaultWritableDatabase = db;
		createPoiTable();
	}
	/**
	 * The title serves as the identity: a title already present has its count raised by one, and a
	 * new title is inserted with a count of 1.
	 */
	public void insertPoiItem(PoiItem item){
		String title = item.getTitle();
		
		if(isPoiExists(title)){
			updatePoi(title);
		}else{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("address", item.getSnippet());
			values.put("lat", item.getLatLonPoint().getLatitude());
			values.put("lon", item.getLatLonPoint().getLongitude());
			values.put("count", 1);
			db.insert((PoiHelper.POIITEM), null, values);
		}
		
	}
	public boolean isPoiExists(String poiName) {
		String sql = new StringBuffer().append(
				"select * from " + PoiHelper.POIITEM + " where "
						+ "title" + " = ?").toString();
		// The title is passed as a bound argument, and any matching row makes this return true.
		Cursor c = query(sql, new String[]{poiName});
		if (c != null) {
			if(c.getCount()>0){
				c.close();
				return true;
			}else{
				c.close();
			}
		}
		return false;
	}
	
	public void updatePoi(String poiName){
		SQLiteDatabase db = getWritableDatabase();
		String sql = new StringBuffer().append(
				"update "+PoiHelper.POIITEM
				+" set "+"count"+" = "+ "count"+" + 1 where "
					+ "title" + " = ?").toString();
			try {
				db.execSQL(sql, new Object[]{poiName});
			} catch (Exception ex) {
			}
		
	}
	public Cursor query(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	
	public List<PoiItem> queryPoiItems(){
		// Creates the table again if sqlite_master has no entry for it, so the select below does
		// not fail on a missing table.
		isTableExists();
		List<PoiItem> list = new ArrayList<PoiItem>();
		String sql = new StringBuffer().append(
				"select * from " + PoiHelper.POIITEM+" order by " + "count"+" desc limit 0,10;").toString();
		Cursor c = this.query(sql, null);
		// On an empty cursor moveToNext returns false and the list stays empty. Otherwise each row
		// is visited by absolute position.
		if(c.moveToNext()){
			int num = c.getCount();
			for(int i=0;i<num;i++){
				c.moveToPosition(i);
				// The column indexes follow the order used in createPoiTable: 0 poiId, 1 title, 2
				// address, 3 lat, 4 lon, 5 count.
				String name = c.getString(1);
				String address = c.getString(2);
				double lat = c.getDouble(3);
				double lon = c.getDouble(4);
				c.getInt(5);
				list.add(new PoiItem(null, new LatLonPoint(lat, lon), name, address));
			}
		}
		c.close();
		return list;
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int version_old, int current_version) {
		this.mDefaultWritableDatabase = db;
		
	}
	
	
	public void createPoiTable(){
			SQLiteDatabase db = getWritableDatabase();
			StringBuffer sb = new StringBuffer();
			// "if not exists" makes repeated calls harmless. SQLite accepts the declared types
			// "string" and "double" as type names.
			sb.append("create table if not exists ").append(" ").append(PoiHelper.POIITEM).append("(");
			sb.append("poiId");
			sb.append("    INTEGER PRIMARY KEY").append(",");
			sb.append("title");
			sb.append("   string").append(",");
			sb.append("address");
			sb.append("   string").append(",");
			sb.append("lat");
			sb.append("   double").append(",");
			sb.append("lon");
			sb.append("   double").append(",");
			sb.append("count");
			sb.append("    INTEGER").append(");");
			String sql = sb.toString();
			try {
				db.execSQL(sql);
			} catch (Exception ex) {
			}
		
	}
	
	 public void isTableExists(){
		 String sql = "select * from sqlite_master where  name = ?";
		 Cursor c =this.query(sql, new String[]{PoiHelper.POIITEM});
		 boolean isExist = c!=null && c.getCount()>0;
		 if(c != null){
			 c.close();
		 }
		 if(!isExist){
			 createPoiTable();
		 }
	 }
	
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		if(this.mDefaultWritableDatabase != null){
			return this.mDefaultWritableDatabase;
		}
		
		return super.getWritableDatabase();

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int version_old, int current_version){
		this.mDefaultWritableDatabase = db;

	}

}
