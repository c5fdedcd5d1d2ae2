/*
 * Stores status texts in a SQLite database named "apollo" at schema version 1, split into an
 * English table and a Hindi table with identical columns. Callers insert, check for and delete
 * rows by Id in one table or the other. Each method opens its own database handle and closes it
 * before returning, so no connection is held between calls.
 */
package app.data.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatusDatabase extends SQLiteOpenHelper {

    public StatusDatabase(Context context) {
        // A null cursor factory selects the default cursor; onCreate builds the schema for version
        // 1.
        super(context,"apollo",null,1);
    }

    /**
     * Id is the primary key, so a table holds at most one row per Id; IF NOT EXISTS makes
     * re-running the statement harmless.
     */
    static final String CREATE_TABLE_ENGLISH
            ="CREATE TABLE IF NOT EXISTS status_english(Id TEXT PRIMARY KEY," +
            "Status TEXT,Timestamp TEXT )";

    static final String CREATE_TABLE_HINDI
            ="CREATE TABLE IF NOT EXISTS status_hindi(Id TEXT PRIMARY KEY," +
            "Status TEXT,Timestamp TEXT )";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_ENGLISH);
        sqLiteDatabase.execSQL(CREATE_TABLE_HINDI);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void insertEnglish(String id,String status){
        SQLiteDatabase database=getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("Id",id);
        contentValues.put("Status",status);
        // The millisecond long goes into a TEXT column, so SQLite's type affinity stores it as
        // decimal text; for example, 12345 becomes "12345".
        contentValues.put("Timestamp", System.currentTimeMillis());
        // insert signals a failure, such as an already existing Id, by returning -1 instead of
        // throwing; that result is ignored, so the earlier row stays.
        database.insert("status_english",null,contentValues);
        database.close();
    }

    public void insertHindi(String id,String status){
        SQLiteDatabase database=getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("Id",id);
        contentValues.put("Status",status);
        contentValues.put("Timestamp",System.currentTimeMillis());
        database.insert("status_hindi",null,contentValues);
        database.close();
    }

    public boolean hasEnglish(String id){

        boolean exists;
        SQLiteDatabase database=getReadableDatabase();
        // String.valueOf turns a null id into the text "null", so a null id looks up that literal;
        // the primary key limits the count to 0 or 1.
        Cursor cursor=database.rawQuery("SELECT Id FROM status_english WHERE Id = ?;",new String[]{String.valueOf(id)});
        try {
            exists = (cursor.getCount() > 0);
        }finally {
            if(cursor!=null)
                cursor.close();
            database.close();
        }

         return exists;
    }


    public boolean hasHindi(String id){
        boolean exists;
        SQLiteDatabase database=getReadableDatabase();
        Cursor cursor=database.rawQuery("SELECT Id FROM status_hindi WHERE Id = ?;",new String[]{String.valueOf(id)});
        try {
            exists = (cursor.getCount() > 0);
        }finally {
            if(cursor!=null)
                cursor.close();
            database.close();
        }

        return exists;
    }

    public void deleteEnglish(String id){
        SQLiteDatabase database=getReadableDatabase();
        database.execSQL("DELETE FROM status_english WHERE Id = ?;",new Object[]{String.valueOf(id)});
        database.close();
    }

    public void deleteHindi(String id){
        SQLiteDatabase database=getReadableDatabase();
        database.execSQL("DELETE FROM status_hindi WHERE Id = ?;",new Object[]{String.valueOf(id)});
        database.close();
    }

}
