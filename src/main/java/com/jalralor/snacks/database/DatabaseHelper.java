/*
 * Lazily builds one shared OrmLite helper over the SQLite file snacks.db. On a fresh install,
 * onCreate makes tables for five entity classes. Any schema upgrade only creates the CityInfo
 * table. Table creation errors are logged and swallowed, so a table that failed to be created
 * shows up later as query errors. close() clears the shared instance, so the next getInstance call
 * builds and opens a new helper.
 */
package com.jalralor.snacks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalralor.skel.app.App;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.Menu;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.utils.Logger;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String TAG = DatabaseHelper.class.getName();

	private static final String DATABASE_NAME = "snacks.db";
	private static final int DATABASE_VERSION = 2;

	private static DatabaseHelper sDatabaseHelper;

	/**
	 * Callers get the same helper until close() runs. If opening the connection fails, the error
	 * is only logged and the helper is still stored and returned.
	 */
	public static DatabaseHelper getInstance() {
	    if (sDatabaseHelper == null) {
	        try {
                sDatabaseHelper = new DatabaseHelper(App.get());
                // Asking for a read-write connection opens the database now, which runs onCreate
                // or onUpgrade here rather than on the first query.
                sDatabaseHelper.getConnectionSource().getReadWriteConnection();
            } catch (SQLException e) {
                Logger.d(TAG, "unable to get readwrite connection", e);
            }
	    }
	    return sDatabaseHelper;
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		createTable(OrderDishItem.class);
		createTable(DishInfo.class);
		createTable(Menu.class);
		createTable(CityInfo.class);
		createTable(AddressInfo.class);
	}

	/**
	 * Runs for every old version and only creates the CityInfo table; other tables keep their
	 * schema, and if CityInfo already exists the SQLException is logged by createTable.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		createTable(CityInfo.class);
	}

	@Override
	public void close() {
		super.close();
		// Dropping the shared reference lets getInstance reopen the database after a close.
		sDatabaseHelper = null;
	}

	/**
	 * Logs instead of throwing, so onCreate goes on to the remaining tables when one of them
	 * fails.
	 */
	private void createTable(Class<?> cls) {
		try {
			TableUtils.createTable(connectionSource, cls);
		} catch (SQLException e) {
			Logger.e("failed to create table " + cls.getSimpleName(), e);
		}
	}
}
