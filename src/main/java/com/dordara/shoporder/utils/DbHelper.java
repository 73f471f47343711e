/*
 * Stores the current order in a local SQLite table meant to hold one row per goods id;
 * GoodsAdapter writes to it on every add or minus tap, and getOrder and getOrderQuantity read it
 * back. Writes go through insertOrUpdateGoodsOrder and deleteGoodsOrder. Each method opens the
 * database through SQLiteOpenHelper, catches any exception and only prints it. A failure therefore
 * shows up as a skipped write, an empty or partial list, or a quantity of 0.
 */
package com.dordara.shoporder.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.dordara.shoporder.model.AddOrder;
import com.dordara.shoporder.model.GoodsItem;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "shopping.db";
    private static final String TABLE_ORDER_NAME = "t_order";

    private static final String COLUMN_ORDER_ID = "id";
    private static final String COLUMN_ORDER_GOODS_ID = "item_id";
    private static final String COLUMN_ORDER_GOODS_NAME = "item_name";
    private static final String COLUMN_ORDER_GOODS_QUANTITY = "quantity";
    private static final String COLUMN_ORDER_GOODS_PRICE = "price";
    private static final String COLUMN_ORDER_GOODS_UNIT = "unit";
    private static final String COLUMN_ORDER_GOODS_STEP = "step";

    /**
     * item_id has no unique constraint, so one row per goods item holds only because
     * insertOrUpdateGoodsOrder looks for an existing row before inserting.
     */
    private static final String CREATE_ORDER = "create table if not exists " + TABLE_ORDER_NAME + " ("
            + COLUMN_ORDER_ID + " integer primary key autoincrement, "
            + COLUMN_ORDER_GOODS_ID + " integer, "
            + COLUMN_ORDER_GOODS_NAME + " varchar(50), "
            + COLUMN_ORDER_GOODS_QUANTITY + " decimal(10, 2), "
            + COLUMN_ORDER_GOODS_PRICE + " decimal(10, 2), "
            + COLUMN_ORDER_GOODS_UNIT + " varchar(10), "
            + COLUMN_ORDER_GOODS_STEP + " varchar(10))";

    private static final String DROP_ORDER = "drop table if exists " + TABLE_ORDER_NAME;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created under a lower
     * version.
     */
    private static final int VERSION_CODE = 2;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION_CODE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ORDER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops and recreates the table, so order rows saved under an older version are
        // discarded rather than migrated.
        db.execSQL(DROP_ORDER);
        db.execSQL(CREATE_ORDER);
    }

    /**
     * count is the total amount to store, not a change, so callers pass taps times step; for
     * example, 3 taps with step 0.5 store 1.5. A query on item_id decides between update and
     * insert.
     */
    public void insertOrUpdateGoodsOrder(GoodsItem goods, float count) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(TABLE_ORDER_NAME, null, COLUMN_ORDER_GOODS_ID + " = ? ",
                    new String[] {String.valueOf(goods.getId())}, null, null, null);
            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_GOODS_ID, goods.getId());
            // Name, price, unit and step are put only when they are set (non-null or non-zero). On
            // update, omitted columns keep their stored values; on insert, they stay empty.
            if (goods.getName() != null) {
                values.put(COLUMN_ORDER_GOODS_NAME, goods.getName());
            }
            values.put(COLUMN_ORDER_GOODS_QUANTITY, count);
            if (goods.getPrice() != 0) {
                values.put(COLUMN_ORDER_GOODS_PRICE, goods.getPrice());
            }
            if (goods.getUnit() != null) {
                values.put(COLUMN_ORDER_GOODS_UNIT, goods.getUnit());
            }
            if (goods.getStep() != 0) {
                values.put(COLUMN_ORDER_GOODS_STEP, goods.getStep());
            }
            // An existing row for this goods id is updated in place, otherwise a new row is added;
            // if several rows share the id, the update changes all of them.
            if (cursor.getCount() > 0) {
                db.update(TABLE_ORDER_NAME, values, COLUMN_ORDER_GOODS_ID + " = ? ",
                        new String[] {String.valueOf(goods.getId())});
            } else {
                db.insert(TABLE_ORDER_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Given a goods item, removes its rows by item_id. Given null, the selection stays null and
     * delete removes every row, clearing the whole order.
     */
    public void deleteGoodsOrder(@Nullable GoodsItem goods) {
        String selection = null;
        String[] selectionArgs = null;
        if (goods != null) {
            selection = COLUMN_ORDER_GOODS_ID + " = ? ";
            selectionArgs = new String[] {String.valueOf(goods.getId())};
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_ORDER_NAME, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row, in query order, into AddOrder.Detail objects; on an exception, the rows
     * read so far are returned.
     */
    public List<AddOrder.Detail> getOrder() {
        Cursor cursor = null;
        List<AddOrder.Detail> goodsItems = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(TABLE_ORDER_NAME, null, null, null, null, null, null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AddOrder.Detail detail = new AddOrder.Detail();
                // Columns are looked up by name for each row, so the loop does not depend on
                // column order.
                detail.itemId = cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_GOODS_ID));
                detail.itemName = cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_GOODS_NAME));
                detail.price = cursor.getFloat(cursor.getColumnIndex(COLUMN_ORDER_GOODS_PRICE));
                detail.quantity = cursor.getFloat(cursor.getColumnIndex(COLUMN_ORDER_GOODS_QUANTITY));
                detail.unit = cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_GOODS_UNIT));
                detail.step = cursor.getFloat(cursor.getColumnIndex(COLUMN_ORDER_GOODS_STEP));
                goodsItems.add(detail);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return goodsItems;
    }

    /**
     * Returns the quantity of the first row matching the goods id. It returns 0 when no row exists
     * or the query fails, so 0 also stands for "not in the order".
     */
    public float getOrderQuantity(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(TABLE_ORDER_NAME, null, COLUMN_ORDER_GOODS_ID + " = ? ",
                    new String[] {String.valueOf(id)}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getFloat(cursor.getColumnIndex(COLUMN_ORDER_GOODS_QUANTITY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
