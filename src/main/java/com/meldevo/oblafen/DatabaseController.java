/*
 * Keeps one writable SQLite connection to the oblafen.db file, which holds a single contacts
 * table, and reopens it on demand after an idle timer has closed it. Callers obtain the connection
 * through getDatabase. When the connection was closed, that call reopens it through OpenHelper and
 * schedules an AutoCloseDbTask to close it again. The controller's synchronized methods and the
 * task lock the same monitor, so a reopen and a timed close cannot interleave. The static
 * logCursor helpers dump every row and column of a cursor to the log sinks.
 */
package com.meldevo.oblafen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.TimerTask;

public class DatabaseController {
	private static final int DATABASE_VERSION=12; 
	private static final String DATABASE_NAME="oblafen.db";
	private static final int DATABASE_OPEN_PERIOD=180000;//open for 3 minutes, then close
	
	private OpenHelper openHelper;	
	private AutoCloseDbTask autoCloseTask;

	/**
	 * Package-visible, but other code should go through getDatabase, because AutoCloseDbTask may
	 * close this connection and set the field to null at any time.
	 */
	SQLiteDatabase db;

	DatabaseController(Context context) {
		this.openHelper = new OpenHelper(context);
		// The connection opened here has no auto-close task attached; the timer only starts once
		// getDatabase has had to reopen a closed connection.
		db = openHelper.getWritableDatabase();
	}

	synchronized void release() {		
		if (db!=null && db.isOpen()) {
			db.close();
			db=null;
		}
		
		this.openHelper.close();
		openHelper=null;
	}
	
	//always call getDatabase instead of caching the instance
	
	synchronized public SQLiteDatabase getDatabase() {
		if (db==null || db.isOpen()==false) {
			db = openHelper.getWritableDatabase();
	
			// Cancelling the earlier task ensures that only the newest schedule can close the
			// connection just reopened.
			if (this.autoCloseTask!=null) {
				autoCloseTask.cancel();
			}
			
			//after timeout, close the database again
			this.autoCloseTask=new AutoCloseDbTask(this);
	
			TaskScheduler.getInstance().schedule(autoCloseTask, DATABASE_OPEN_PERIOD);
		}

		return db;
	}
	
	/**
	 * Queries the whole content URI with no projection, filter or sort, then logs and closes the
	 * resulting cursor.
	 */
	public static void logCursor(ContentResolver contentResolver, String path) {
		Uri uri = Uri.parse(path);
		Cursor c = contentResolver.query(uri, null, null, null, null);
		logCursor(c);
	}
	
	public static void logCursor(Cursor c) {
		logCursor(c,true);
	}
	
	public static void logCursor(Cursor c,boolean closeCusrsor) {
	
		if (c==null) {
			Log.logToSinks("DatabaseController: logCursor: c==null");
			return;
		}
		
		int rows=c.getCount();

		Log.logToSinks("================================");
		Log.logToSinks("== row count: ", rows);
			
		if (c.moveToFirst()==true) {
			do {
				Log.logToSinks("-----------------");
				int columns=c.getColumnCount();
				for(int i=0;i<columns;i++) {
					String name=null;
					try {
						name=c.getColumnName(i);
						String text=null;
						int type=c.getType(i);
						
						// Each value is formatted by its SQLite storage type, and text columns,
						// NULL values and other types fall through to getString.
						if (type==Cursor.FIELD_TYPE_FLOAT) {
							text=String.valueOf(c.getFloat(i));	
						}
						else if (type==Cursor.FIELD_TYPE_INTEGER) {
							text=String.valueOf(c.getLong(i));	
						}
						else if (type==Cursor.FIELD_TYPE_BLOB) {
							// String.valueOf on a byte array logs the array's default object
							// string, not its bytes.
							text=String.valueOf(c.getBlob(i));	
						}
						else {
							text=c.getString(i);
						}
						
						Log.logToSinks(" ## ",name,"=",text);
					}
					catch(Exception e) {
						Log.logToSinks(" ## ",name,"= <<exception>>");
					}
					
				}
				
			} while(c.moveToNext()==true);
		}
		else {
			Log.logToSinks("DatabaseController: logCursor: curser is empty");    
		}
		
		if (closeCusrsor==true && c.isClosed()==false) {
			c.close();
		}
		
		
		Log.logToSinks("================================");
	}
	
	static class AutoCloseDbTask extends TimerTask {
		final DatabaseController cont;
		
		AutoCloseDbTask(DatabaseController dbOpenDbOffset) {
			this.cont=dbOpenDbOffset;
		}
		
		@Override
		public void run() {
			Log.logToSinks("DatabaseController: AutoCloseDbTask: run");
			
			// Locking the controller makes this close wait for any getDatabase call in progress,
			// so it never closes a connection while it is being handed out.
			synchronized (cont) {
				if (cont.db!=null) {
					try {
						cont.db.close();
					} catch (Exception e) {
						Log.logError(e, "DatabaseController: failed while closing db");
					}
					
					// Clearing the field makes the next getDatabase call reopen the connection
					// instead of returning the closed one.
					cont.db=null;
				}	
			}
		}
	}

	static class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.logToSinks("DataHelper: creating database....");
			
			createContactsTable(db);
		}
		
		private void createContactsTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,owner TEXT,buddy_uri TEXT,vcard TEXT,vard_etag TEXT,favorite INTEGER,privacy INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion ){
			Log.logToSinks("DatabaseController: onUpgrade: oldVersion=",oldVersion,", newVersion=",newVersion);
			
			// The table is dropped and recreated only when either version is above
			// DATABASE_VERSION (currently 12); otherwise an upgrade leaves the existing schema and
			// data untouched.
			if (oldVersion>DATABASE_VERSION ||  newVersion>DATABASE_VERSION) {
				db.execSQL("DROP TABLE IF EXISTS contacts");
				createContactsTable(db);
			}
		}

	}

}
