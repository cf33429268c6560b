/*
 * Keeps a read-only handle to a prebuilt SQLite database that ships in the app assets. The first
 * constructor call resolves the file path and the expected version from the dbv string resource
 * into static fields that every instance shares. If the file is missing, unreadable or older than
 * that version, it is replaced by the asset copy and stamped with the version. The file is then
 * opened read-only, and the caller must close database itself.
 */
package tallaria.android.finderbase.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import tallaria.android.finderbase.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FinderDatabase
{
	private static int dbVersion = 7;
	/**
	 * Set once a check or copy succeeds in this process, so later instances skip the file check.
	 */
	private static boolean dbReady = false;
	private static String dbPath = null;
	
	public SQLiteDatabase database;
	
	static final class FinderDbHelper extends SQLiteOpenHelper
	{
		FinderDbHelper(Context context)
		{
			super(context, "finder.db", null, dbVersion);
		}

		public static SQLiteDatabase openReadOnly()
		{
			SQLiteDatabase database;
			database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			return database;
		}

		// Copies the prebuilt database shipped in the assets over the database file
		static void copyFromAssets(Context context) throws IOException
		{
			String outPathName = dbPath;
			try (InputStream stream = context.getAssets().open("finder.db");
				 OutputStream outStream = new FileOutputStream(outPathName))
			{
				byte[] buf = new byte[1024];
				for (int len = stream.read(buf); len>0; len = stream.read(buf))
				{
					outStream.write(buf, 0, len);
				}
				outStream.flush();
			}
		}

		// Returns true if the database file exists and its version is not older than dbVersion;
		// an outdated database is deleted
		final boolean isUpToDate(Context context) throws IOException
		{
			SQLiteDatabase database = null;
			String path = dbPath;
			try{
				File file = new File(path); 
				if (file.exists())
					database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);} 
			catch (SQLiteException sqleDef) { }
			// A file that fails to open counts as missing, so the constructor copies it again.
			if (database != null)
			{
				int dbv = database.getVersion();
				database.close();
				if (dbv < dbVersion)
				{	close();
					context.deleteDatabase("finder.db");
					database = null;
				}
			}
			return (database != null);
		}

		@Override
	    public final void onCreate(SQLiteDatabase db)
		{
		   db.execSQL("CREATE TABLE DataItems(id INTEGER PRIMARY KEY, ORG TEXT, Name TEXT, Address TEXT, Phone TEXT, Description TEXT, Type INTEGER, lat INTEGER, lng INTEGER, Flags TEXT)");
	    }

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		   db.execSQL("DROP TABLE IF EXISTS DataItems");
		   onCreate(db);
		}
	}

	public FinderDatabase(Context context)
	{
		if (dbPath == null)
		{
			String pkgNm = context.getPackageName();
			if (Build.VERSION.SDK_INT >= 17)
			{	dbPath = context.getApplicationInfo().dataDir + "/databases/finder.db";
			}
			else
			{	dbPath = new StringBuilder("/data/data/").append(pkgNm).append("/databases/finder.db").toString();
			}
			Resources res = context.getResources();
			String vers = res.getString(R.string.dbv);
			// This resource replaces the default of 7, and Integer.parseInt throws if it is not a
			// plain number.
			dbVersion = Integer.parseInt(vers);
		}
		FinderDbHelper helper = new FinderDbHelper(context);
		try
		{
			if (!dbReady)
			{	dbReady = helper.isUpToDate(context);
			}
			if (!dbReady)
			{
				String path = dbPath;
				try
				{	helper.getWritableDatabase();
					helper.close();
					helper.copyFromAssets(context);
					SQLiteDatabase dbw;
					try
					{
						dbw = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
						if (dbw != null)
						{	dbw.setVersion(dbVersion);
							dbw.close();
						}
					}
					catch (SQLiteException sqle)
					{	Log.e("Cannot set db version", sqle.getMessage());
					}
				}
				catch(IOException ioe)
				{	throw new Error("Error copying database:" + ioe.getMessage());
				}
			}
		}
		catch(IOException err)
		{
			throw new Error("Unable to create database");
		}
		try {
			database = helper.openReadOnly();
		}
		catch(SQLException ex)
		{
			throw ex;
		}
	}
}
