/*
 * Maps plain Java classes onto SQLite tables by reflection and moves object arrays in and out of
 * them. The constructor reads each class's declared fields into table descriptions in mTables, and
 * onCreate turns those into CREATE TABLE statements. A field holding an array becomes a child
 * table named owner_field, whose owner_ID column links its rows to the owner's value in its
 * RefSQL_Index field. addObject writes records and their array elements recursively, and getObject
 * reads rows back into new instances, then fills their array fields from the child tables.
 * mDbAppender is a writable connection shared by the transaction methods and addObject, so
 * getObject leaves it open while it exists.
 */
package net.torlenix.geometriaru2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    static final String tag = "DatabaseHandler";

    // Database Version
    public static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "DataStorage";

    /**
     * Dates are written with this pattern by addObject and parsed with the same pattern by
     * getFieldsOfObject, so changing it makes already stored dates unreadable.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    Context mContext = null;

    // описания таблиц, построенные по переданным классам
    List<TableItem> mTables = new ArrayList<TableItem>();


    /**
     * Each class becomes a table named by its simple name; onCreate builds the schema only from
     * mTables, so every stored class must be passed here before the database is first opened.
     */
    public DatabaseHandler(Context context, Class... objectClasses) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;

        Log.d(tag, "Constructor");
        for(Class objectClass : objectClasses)
        {
            TableItem item = new TableItem(objectClass.getSimpleName());
            AppendTable(objectClass, item);
        }
    }

    private void AppendTable(Class objectClass, TableItem item) {

        Log.d("tag", "c.getDeclaredFields() "+ Arrays.toString(objectClass.getDeclaredFields()));
        for (Field f : objectClass.getDeclaredFields()) {

            // если поле -массив, то добавляем связанную таблицу.
            if (f.getType().isArray()) {

                // создаём новую таблицу, название = имя внешней таблицы + "_" + имя элемента
                TableItem arrTable = new TableItem(item.mName + "_" + f.getName());
                // добавляем в неё ключ внешней таблицы
                arrTable.mFields.add(new CellItem(item.mName + "_ID", int.class, false));

                // In the shown code the parent link is read only by TableItem.toLog.
                arrTable.setParent(item);

                // если элемент массива -примитивный, то добавляем данные и завершаем создание таблицы
                Class fType = f.getType().getComponentType();
                // Primitive elements finish the child table with a single data column; for object
                // elements the recursion adds the element class's fields as columns after
                // owner_ID, and its own array fields become tables named child_field.
                if (fType.isPrimitive()) {

                    arrTable.mFields.add(new CellItem("data", fType, false));
                    mTables.add(arrTable);
                }
                // если не примитивный, то ведём рекурсию
                else
                    AppendTable(fType, arrTable);

            } else {
                // Synthetic fields are skipped so they never become columns.
                if(!f.isSynthetic())
                {
                    boolean isIndex = f.isAnnotationPresent(RefSQL_Index.class);
                    item.mFields.add(new CellItem(f.getName(), f.getType(), isIndex));
                }
            }

        }

        // A class without any column yields no table; child tables always have at least the
        // owner_ID column.
        if(item.mFields.size()>0)
            mTables.add(item);
    }

    /**
     * returns DB record instances. Objects are 'inflated' fully and
     * child objects are loaded
     *
     * @param objectClass DB record class
     * @param offset offset index for readable objects
     * @param limit if 0, no limit
     * @return Object array of items
    */
    public Object[] getObject(Class objectClass, int offset, int limit)
    {
        // Empty where and sort clauses select every row of the table.
        return getObject(objectClass, offset, limit, "","");
    }
    /**
     * returns DB record instances. Objects are 'inflated' fully and
     * child objects are loaded
     *
     * @param objectClass DB record class
     * @param offset offset index for readable objects
     * @param limit if 0, no limit
     * @param where additional sql query part, starting from WHERE
     * @param sort additional sql query part, starting from ORDER BY
     * @return Object array of items
     */
    public Object[] getObject(Class objectClass, int offset, int limit, String where, String sort)
    {
        // Only sort is normalized; where is pasted into the query as given, so it must be empty or
        // start with WHERE.
        if(sort==null)
            sort = "";

        String mainTable = objectClass.getSimpleName();

        SQLiteDatabase db = this.getReadableDatabase();

        String pk = getIndexName(objectClass);
        Log.d(tag, "index name = "+pk);
        // Example: Foo.class, offset 20, limit 10, "WHERE x=1", "ORDER BY y" gives SELECT * FROM
        // Foo WHERE x=1 ORDER BY y LIMIT 20, 10, using SQLite's LIMIT offset, count form.
        String selectQuery = "SELECT * FROM " + mainTable +" "+where+" "+sort;
        // With limit 0 the offset is ignored as well.
        if(limit!=0)
            selectQuery += " LIMIT "+offset+", "+limit;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // The array has the record class as element type, so callers can cast the result to that
        // class's array type.
        Object[] res = (Object[])java.lang.reflect.Array.newInstance(objectClass, cursor.getCount());
        int i = 0;


        while (cursor.moveToNext()) {

            try {
                // If mapping a row throws, the exception is printed and that slot stays null,
                // since i still advances below.
                res[i] = getFieldsOfObject(objectClass, mainTable, db, pk, cursor);
            } catch (InstantiationException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            i++;
        }
        cursor.close();
        // The connection is shared with an appender's open transaction, which must stay open.
        if (mDbAppender == null)
            db.close();

        return res;
    }

    /**
     * Returns the name of the first RefSQL_Index field that getDeclaredFields yields, or null when
     * the class has none.
     */
    protected String getIndexName(Class objectClass)
    {
        String pk = null;
        for(Field f : objectClass.getDeclaredFields())
            if(f.isAnnotationPresent(RefSQL_Index.class))
            {
                pk = f.getName();
                break;
            }

        return pk;
    }

    /**
     * Needs a no-argument constructor; each column is copied into the field of the same name, and
     * the index name pk, when not null, is used to load the array fields.
     */
    private Object getFieldsOfObject(Class objectClass, String mainTable, SQLiteDatabase db, String pk, Cursor cursor)
            throws InstantiationException, IllegalAccessException, ParseException, SecurityException, NoSuchFieldException {
        Object o = objectClass.newInstance();

        for(int j = 0; j<cursor.getColumnCount(); j++)
        {

            try {
                // Columns without a matching field, such as the owner_ID link in child tables,
                // land in the NoSuchFieldException handler and are skipped.
                Field f = objectClass.getDeclaredField(cursor.getColumnName(j));
                f.setAccessible(true);

                if(cursor.isNull(j))
                {
                    f.set(o, null);
                }
                else {

                    // Only int, String, boolean and Date fields are filled; fields of any other
                    // type keep the constructor's value.
                    if (f.getType() == int.class)
                        f.setInt(o, cursor.getInt(j));
                    else if (f.getType() == String.class)
                        f.set(o, cursor.getString(j));
                    else if (f.getType() == boolean.class)
                        f.set(o, fromString(cursor.getString(j)));
                    else if (f.getType() == Date.class)
                        f.set(o, mDateFormat.parse(cursor.getString(j)));
                }

            } catch (NoSuchFieldException e) {
                Log.d(tag, "no field named "+cursor.getColumnName(j));
            }
        }

        // arrays
        if(pk!=null)
        {
            for(Field f : objectClass.getDeclaredFields())
            {
                if(f.getType().isArray())
                {

                    Class typeOfArray = f.getType().getComponentType();
                    f.setAccessible(true);

                    Field pkF = objectClass.getDeclaredField(pk);
                    pkF.setAccessible(true);

                    // The cast requires the index field to hold an int or Integer.
                    int pkVal = (Integer)pkF.get(o);

                    // Arrays of primitive types other than int are left unset.
                    if(typeOfArray == int.class)
                    {
                        Log.d(tag, "Loading int array...");
                        int[] arrFieldRes = getArrayInt(db, pkVal, mainTable, f);
                        f.set(o, arrFieldRes);
                    }
                    else if(!typeOfArray.isPrimitive())
                    {
                        Object[] arrFieldRes = getArray(db, pkVal, mainTable, f);
                        f.set(o, arrFieldRes);
                    }
                }
            }

            return o;
        }
        else
            return o;
    }

    /**
     * Reads the int elements stored for one owner row; for owner Foo with index 3 and field ids it
     * runs SELECT * FROM Foo_ids WHERE Foo_ID=3.
     */
    int[] getArrayInt(SQLiteDatabase db, int parentPkVal, String parentTable, Field pf) throws
            InstantiationException, IllegalAccessException,
            NoSuchFieldException, ParseException {

        // получаем класс, который находится в массиве
        Class<?> fType = pf.getType().getComponentType();
        // получаем наименоваие таблицы, где хранится массив
        String childTable = parentTable + "_" + pf.getName();

        // символьные обозначения PK и FK полей
        String PK = parentTable + "_ID";
        // готовим запрос на получение элементов массива
        String q = "SELECT * FROM " + childTable + " WHERE " + PK + "=" + parentPkVal;
        Cursor c = db.rawQuery(q, null);

        // создаём массив определённого размера
        int[] arrFieldRes = new int[c.getCount()];
        int i = 0;


        // Проверяем, можно ли на базе полученного класса создавать экземпляры сразу, или внутри будет что-то ещё
        if (fType.isPrimitive()) {
            while (c.moveToNext()) {
                // Column 1 is data, because AppendTable puts owner_ID before data; the element
                // order is whatever SQLite returns, as the query has no ORDER BY.
                arrFieldRes[i] = c.getInt(1);
                i++;
            }

        }
        c.close();

        return arrFieldRes;
    }



    /**
     * Builds one element instance per child row, typed by the array field's component class.
     */
    Object[] getArray(SQLiteDatabase db, int parentPkVal, String parentTable, Field pf) throws
            InstantiationException, IllegalAccessException,
            NoSuchFieldException, ParseException {

        // получаем класс, который находится в массиве
        Class fType = pf.getType().getComponentType();
        // получаем наименоваие таблицы, где хранится массив
        String childTable = parentTable + "_" + pf.getName();

        // символьные обозначения PK и FK полей
        String PK = parentTable + "_ID";
        // готовим запрос на получение элементов массива
        String q = "SELECT * FROM " + childTable + " WHERE " + PK + "=" + parentPkVal;
        Cursor c = db.rawQuery(q, null);

        // создаём массив определённого размера
        Object[] arrFieldRes = (Object[]) java.lang.reflect.Array.newInstance(fType, c.getCount());
        int i = 0;


        // Проверяем, можно ли на базе полученного класса создавать экземпляры сразу, или внутри будет что-то ещё
        if (!fType.isPrimitive()) {
            while (c.moveToNext()) {

                fType.newInstance();
                // The child table name is passed as the owner table, and the null pk stops any
                // further array loading.
                arrFieldRes[i] = getFieldsOfObject(fType, childTable, db, null, c);
                i++;
            }

        }
        c.close();

        return arrFieldRes;
    }

    /**
     * Describes one table to create: its name, its columns in creation order, and for child tables
     * the owning table.
     */
    class TableItem {
        String mName;
        TableItem mParent = null;
        List<CellItem> mFields = new ArrayList<CellItem>();

        public TableItem(String name) {
            super();
            this.mName = name;
        }

        public TableItem getParent() {
            return mParent;
        }

        public void setParent(TableItem parent) {
            this.mParent = parent;
        }

        void toLog()
        {
            String str = mParent==null?"":"parent = "+mParent.mName+", ";
            Log.d("TableItem","name = "+mName+", "+str+"fields: ");
            for(CellItem i : mFields)
                i.toLog();
        }
    }



    /**
     * Describes one column: field name, Java type (which onCreate maps to an SQL type) and whether
     * it is UNIQUE.
     */
    class CellItem {
        String mName;
        Class mType;
        boolean mIsIndex = false;

        public CellItem(String name, Class type, boolean isIndex) {
            super();
            mName = name;
            mType = type;
            mIsIndex = isIndex;
        }

        void toLog()
        {
            Log.d("CellItem", "   item name = "+mName+", type = "+mType.getName());
        }
    }

    // радактор
    SQLiteDatabase mDbAppender = null;

    /**
     * Opens the shared connection on first use; the order of calls is beginTransaction, addObject
     * as often as needed, setTransactionSuccessful, endTransaction, then closeAppender.
     */
    public void beginTransaction()
    {
        if(mDbAppender==null)
            mDbAppender = this.getWritableDatabase();

        mDbAppender.beginTransaction();
    }

    /**
     * Requires an earlier beginTransaction, as mDbAppender is otherwise null.
     */
    public void setTransactionSuccessful()
    {
        mDbAppender.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        mDbAppender.endTransaction();
    }

    /**
     * Resetting to null makes the next beginTransaction or addObject open a fresh connection.
     */
    public void closeAppender()
    {
        if(mDbAppender!=null)
            mDbAppender.close();
        mDbAppender = null;
    }

    /**
     * The table name is the simple name of the array's element class; exceptions are only logged,
     * never passed to the caller.
     */
    public void addObject(Object[] o) {
        if(o==null || o.length==0)
            return;

        try
        {
            if(mDbAppender==null)
                mDbAppender = this.getWritableDatabase();
            String table = o.getClass().getComponentType().getSimpleName();

            Log.d(tag, "adding "+o.length+" objects of type "+table+" to base");
            addObject(mDbAppender, o, table, null, null);
        } catch (Exception e)
        {
            Log.d("", "exception while adding items", e);
        } finally {
            // Inside beginTransaction the connection stays open for endTransaction and closeAppender.
            if (!mDbAppender.inTransaction())
                closeAppender();
        }
    }

    /**
     * linkName and linkID, when both are given, add the owner link column to every row inserted
     * here.
     */
    private void addObject(SQLiteDatabase db, Object[] arrObjects, String table, String linkName, String linkID)
            throws IllegalArgumentException, IllegalAccessException, SecurityException, NoSuchFieldException {
        if(arrObjects==null || arrObjects.length==0)
            return;

        Object[] objectData;
        Class c = arrObjects.getClass().getComponentType();
        String pk = getIndexName(c);


        Object o;
        for (int i = 0; i < arrObjects.length; i++) {
            o = arrObjects[i];

            if(o==null)
                continue;
            ContentValues values = new ContentValues();

            // Integer elements come from the int arrays boxed below; for Foo with index 3 and ids
            // {4, 7} this inserts (Foo_ID=3, data=4) and (Foo_ID=3, data=7) into Foo_ids.
            if (c == Integer.class) values.put("data", o.toString());
            else for (Field f : c.getDeclaredFields()) {

                f.setAccessible(true);

                // Array fields are written only when the class has an index field, since its value
                // is the link stored in the child rows.
                if (f.getType().isArray() && pk != null) {
                    objectData = null;

                    Field pkF = c.getDeclaredField(pk);
                    pkF.setAccessible(true);
                    String pkVal = pkF.get(o).toString();

                    if (f.getType().getComponentType() == int.class) { // если это массив примитивных типов

                        int[] arrData = (int[]) f.get(o);
                        // если массив существует, то переносим данные в в массив объектов
                        if (arrData!=null) {
                            objectData = new Integer[arrData.length];
                            for(int j = 0; j < objectData.length; j++)
                                objectData[j] = new Integer(arrData[j]);
                        }
                    } else // в остальных случаях, если не примитивные типы или строки
                    {
                        objectData = (Object[]) f.get(o);
                    }

                    // добавляем элементы массива в связанную таблицу. A record whose index value
                    // is already stored is skipped below, and so are its elements.
                    if (DatabaseUtils.queryNumEntries(db, table, pk + "=?", new String[] {pkVal}) == 0)
                        addObject(db, objectData, table+"_"+f.getName(), table+"_ID", pkVal);

                } else if(!f.isSynthetic()) {
                    Object data = f.get(o);
                    // если значение задано, то записываем его в базу
                    if (data != null) {

                        int val = 0;
                        // Dates are stored as formatted text, booleans as 1 or 0, and every other
                        // value as its toString.
                        if (data.getClass() == Date.class)
                            values.put(f.getName(), mDateFormat.format(data));
                        else if(data.getClass() == boolean.class || data.getClass() == Boolean.class)
                        {
                            val = (Boolean)data?1:0;
                            values.put(f.getName(), val);
                        }
                        else
                            values.put(f.getName(), data.toString());

                    }
                }

            }

            if(linkID!=null && linkName!=null)
                values.put(linkName, linkID);
            try
            {
                // With CONFLICT_IGNORE, a row whose UNIQUE column value already exists is silently
                // not inserted; any other failure is swallowed too.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }catch (Exception e) {}

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("", "Called onCreate");
        String query, type;
        for (TableItem t : mTables) {
            query = "CREATE TABLE " + t.mName + " (";
            int n = 0;
            for (CellItem c : t.mFields) {
                if (n != 0)
                    query += ",";
                type = null;

                // Only int and boolean become INTEGER; String, Date, Integer and every other type
                // are stored as TEXT.
                if (c.mType == int.class)
                    type = "INTEGER";
                else if(c.mType == boolean.class)
                    type = "INTEGER";
                else
                    type = "TEXT";


                if (type != null) {
                    query += c.mName + " " + type;
                    if(c.mIsIndex)
                        query += " UNIQUE";
                }
                n++;
            }
            query += ")";

            Log.d("Create DB", "Query: "+query);
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String selectQuery = "SELECT name FROM sqlite_master WHERE type = 'table'";
        Cursor c = db.rawQuery(selectQuery, null);
        Log.d(tag, "Upgrading database");
        while (c.moveToNext()) {
            Log.d(tag, "table found: "+c.getString(0));
            db.execSQL("DROP TABLE " + c.getString(0));
        }
        c.close();

        // Create tables again
        onCreate(db);
    }

    private boolean fromString(String str)
    {
        // Any other text gives false; callers check for NULL before calling.
        return str.equals("true") || str.equals("1");
    }
}
