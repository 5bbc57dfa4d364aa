/*
 * Keeps a local SQLite store of five flat tables: items, books, chapters that also record their
 * book, faqih entries, and name/value params. Each row is mapped to and from the shared MainVO
 * object. Each table has an insert, a read-all and a delete-all method; chapters are read per book
 * and params can also be looked up by name. Reads take cursor values by column index, so they
 * depend on the column order in the CREATE statements. The delete methods close the database, and
 * the next call opens it again through getWritableDatabase.
 */
package pc.feqhiat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import pc.feqhiat.model.MainVO;

public class DBH_Main extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade, which drops and recreates every
     * table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "feqhiat";
    private static final String TABLE_ITEMS = "item";
    private static final String TABLE_BOOKS = "book";
    private static final String TABLE_CHAPTERS = "chapter";
    private static final String TABLE_FAQIH = "faqih";
    private static final String TABLE_PARAM = "param";

    private static final String KEY_ITEMID = "item_id";
    private static final String KEY_ITEMDESC = "item_name";

    private static final String KEY_BOOKID = "book_id";
    private static final String KEY_BOOKDESC = "book_name";

    private static final String KEY_CHAPTERID = "chapter_id";
    private static final String KEY_CHAPTERDESC = "chapter_name";

    private static final String KEY_FAQIHID = "faqih_id";
    private static final String KEY_FAQIHNAME = "faqih_name";

    private static final String KEY_PARAMID = "param_id";
    private static final String KEY_PARAMNAME = "name";
    private static final String KEY_PARAMVALUE = "value";


    /**
     * Used by the item, book, chapter and faqih tables; the param table has neither this column
     * nor update_time.
     */
    private static final String KEY_FILEPATH = "file_path";
    private static final String KEY_UPDATE = "update_time";


    /**
     * Column order here fixes the indexes read in getAllItems: item_id 0, item_name 1, update_time
     * 2, file_path 3. The book and faqih tables follow the same layout.
     */
    String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_ITEMS + "("
            + KEY_ITEMID + " INTEGER PRIMARY KEY," + KEY_ITEMDESC + " TEXT,"
            + KEY_UPDATE + " INTEGER," + KEY_FILEPATH + " TEXT" + ")";

    String CREATE_BOOK_TABLE = "CREATE TABLE " + TABLE_BOOKS + "("
            + KEY_BOOKID + " INTEGER PRIMARY KEY," + KEY_BOOKDESC + " TEXT,"
            + KEY_UPDATE + " INTEGER," + KEY_FILEPATH + " TEXT" + ")";

    /**
     * Here book_id sits second, so chapter_name, update_time and file_path move to indexes 2, 3
     * and 4 in getBookChapters.
     */
    String CREATE_CHAPTER_TABLE = "CREATE TABLE " + TABLE_CHAPTERS + "("
            + KEY_CHAPTERID + " INTEGER PRIMARY KEY, " + KEY_BOOKID + " INTEGER, "
            + KEY_CHAPTERDESC + " TEXT," + KEY_UPDATE + " INTEGER,"
            + KEY_FILEPATH + " TEXT" + ")";

    String CREATE_FAQIH_TABLE = "CREATE TABLE " + TABLE_FAQIH + "("
            + KEY_FAQIHID + " INTEGER PRIMARY KEY," + KEY_FAQIHNAME + " TEXT,"
            + KEY_UPDATE + " INTEGER," + KEY_FILEPATH + " TEXT" + ")";

    /**
     * Three columns, read back as param_id 0, name 1, value 2 in getAllParam and getParamByName.
     */
    String CREATE_PARAM_TABLE = "CREATE TABLE " + TABLE_PARAM + "("
            + KEY_PARAMID + " INTEGER PRIMARY KEY," + KEY_PARAMNAME + " TEXT,"
            + KEY_PARAMVALUE + " TEXT" + ")";


    public DBH_Main(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, on the first
     * getWritableDatabase call.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ITEM_TABLE);
        db.execSQL(CREATE_BOOK_TABLE);
        db.execSQL(CREATE_CHAPTER_TABLE);
        db.execSQL(CREATE_FAQIH_TABLE);
        db.execSQL(CREATE_PARAM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every table is dropped whatever oldVersion and newVersion are, then rebuilt empty; no
        // data is carried across.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAPTERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAQIH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAM);

        // Create tables again
        onCreate(db);
    }


    /**
     * The primary key comes from the MainVO and is not generated. SQLiteDatabase.insert logs and
     * returns -1 instead of throwing when the id already exists, and that result is discarded, so
     * a duplicate id is skipped without notice.
     */
    public void insert_item(MainVO orderItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ITEMID, orderItem.getItemID());
        values.put(KEY_ITEMDESC, orderItem.getDesc());
        values.put(KEY_UPDATE, orderItem.getUpdate_time());
        values.put(KEY_FILEPATH, orderItem.getFilePath());

        // Inserting Row
        db.insert(TABLE_ITEMS, null, values);
    }

    /**
     * Same pattern as insert_item, with the book id as key; the MainVO desc field fills book_name.
     */
    public void insert_book(MainVO orderItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_BOOKID, orderItem.getBookID());
        values.put(KEY_BOOKDESC, orderItem.getDesc());
        values.put(KEY_UPDATE, orderItem.getUpdate_time());
        values.put(KEY_FILEPATH, orderItem.getFilePath());

        // Inserting Row
        db.insert(TABLE_BOOKS, null, values);
    }

    /**
     * Each chapter stores its book id so getBookChapters can filter on it; nothing checks that the
     * book exists.
     */
    public void insert_chapter(MainVO orderItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHAPTERID, orderItem.getChapterID());
        values.put(KEY_BOOKID, orderItem.getBookID());
        values.put(KEY_CHAPTERDESC, orderItem.getDesc());
        values.put(KEY_UPDATE, orderItem.getUpdate_time());
        values.put(KEY_FILEPATH, orderItem.getFilePath());

        // Inserting Row
        db.insert(TABLE_CHAPTERS, null, values);
    }

    /**
     * The faqih name travels in the MainVO desc field, like the names of the other tables.
     */
    public void insert_faqih(MainVO orderItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FAQIHID, orderItem.getFaqihID());
        values.put(KEY_FAQIHNAME, orderItem.getDesc());
        values.put(KEY_UPDATE, orderItem.getUpdate_time());
        values.put(KEY_FILEPATH, orderItem.getFilePath());

        // Inserting Row
        db.insert(TABLE_FAQIH, null, values);
    }

    /**
     * The param's name is taken from desc and its value from paramValue; update_time and file_path
     * do not apply to this table.
     */
    public void insert_param(MainVO orderItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PARAMID, orderItem.getParamID());
        values.put(KEY_PARAMNAME, orderItem.getDesc());
        values.put(KEY_PARAMVALUE, orderItem.getParamValue());

        // Inserting Row
        db.insert(TABLE_PARAM, null, values);
    }


    /**
     * Returns a new list, empty when the table has no rows, because moveToFirst then returns false
     * and the loop is skipped.
     */
    public ArrayList<MainVO> getAllItems() {
        ArrayList<MainVO> itemList = new ArrayList<MainVO>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_ITEMS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("curser size", "" + cursor.getCount());
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MainVO item = new MainVO();
                // Values are read by position, so with a row (4, name, 17, path), item id becomes
                // 4 and update time 17.
                item.setItemID(cursor.getInt(0));

                item.setDesc(cursor.getString(1));
                item.setUpdate_time(cursor.getInt(2));
                item.setFilePath(cursor.getString(3));

                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    /**
     * Reads books with the same four-column layout and indexes as getAllItems, setting bookID
     * instead of itemID.
     */
    public ArrayList<MainVO> getAllBooks() {
        ArrayList<MainVO> bookList = new ArrayList<MainVO>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_BOOKS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("curser size", "" + cursor.getCount());
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MainVO book = new MainVO();
                book.setBookID(cursor.getInt(0));

                book.setDesc(cursor.getString(1));
                book.setUpdate_time(cursor.getInt(2));
                book.setFilePath(cursor.getString(3));

                bookList.add(book);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return bookList;
    }

    /**
     * The id is bound as a query argument. book_id has INTEGER affinity, so SQLite converts text
     * such as "3" to 3 before comparing, and it matches chapters stored with book id 3.
     */
    public ArrayList<MainVO> getBookChapters(String book_id) {
        ArrayList<MainVO> chapterList = new ArrayList<MainVO>();

        String selectQuery = "SELECT * FROM " + TABLE_CHAPTERS + " WHERE " + KEY_BOOKID + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(book_id)});
        Log.d("curser size", "" + cursor.getCount());
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MainVO chapter = new MainVO();
                chapter.setChapterID(cursor.getInt(0));
                chapter.setBookID(cursor.getInt(1));
                chapter.setDesc(cursor.getString(2));
                chapter.setUpdate_time(cursor.getInt(3));
                chapter.setFilePath(cursor.getString(4));

                chapterList.add(chapter);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return chapterList;
    }

    /**
     * Same layout and index mapping as getAllBooks, setting faqihID for each row.
     */
    public ArrayList<MainVO> getAllFaqih() {
        ArrayList<MainVO> faqihList = new ArrayList<MainVO>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_FAQIH;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.d("curser size", "" + cursor.getCount());
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MainVO faqih = new MainVO();
                faqih.setFaqihID(cursor.getInt(0));
                faqih.setDesc(cursor.getString(1));
                faqih.setUpdate_time(cursor.getInt(2));
                faqih.setFilePath(cursor.getString(3));

                faqihList.add(faqih);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return faqihList;
    }

    /**
     * Unlike the other reads, no row count is logged here.
     */
    public ArrayList<MainVO> getAllParam() {
        ArrayList<MainVO> paramList = new ArrayList<MainVO>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_PARAM;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MainVO param = new MainVO();
                param.setParamID(cursor.getInt(0));
                param.setDesc(cursor.getString(1));
                param.setParamValue(cursor.getString(2));

                paramList.add(param);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return paramList;
    }

    /**
     * Returns a MainVO with no fields set when no row has the given name.
     */
    public MainVO getParamByName(String name) {
        MainVO param = new MainVO();

        String selectQuery = "SELECT * FROM " + TABLE_PARAM + " WHERE " + KEY_PARAMNAME + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        // the last matching row wins
        if (cursor.moveToFirst()) {
            do {
                param.setParamID(cursor.getInt(0));
                param.setDesc(cursor.getString(1));
                param.setParamValue(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (param.equals(null))
            param = new MainVO();
        return param;
    }

    /**
     * Closes the database after the delete; a later helper call opens it again through
     * getWritableDatabase.
     */
    public void deleteAllItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_ITEMS);
        db.close();
    }

    public void deleteAllBooks() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_BOOKS);
        db.close();
    }

    /**
     * Clears chapters for every book at once; there is no per-book delete.
     */
    public void deleteAllChapters() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_CHAPTERS);
        db.close();
    }

    public void deleteAllFaqih() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_FAQIH);
        db.close();
    }

    /**
     * Removes every name/value pair, so getParamByName then returns an unset MainVO for any name.
     */
    public void deleteAllParam() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PARAM);
        db.close();
    }


}
