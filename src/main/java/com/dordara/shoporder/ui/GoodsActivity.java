/*
 * Shows one goods item handed in through an Intent extra and lets the user change its ordered
 * quantity in whole steps, keeping the order in DbHelper. onCreate must call findView, then init,
 * then setListener. init reads the item and builds the DbHelper that refreshData needs, and
 * refreshData writes into the views and badge that findView creates. Each button handler writes to
 * DbHelper and then calls refreshData. refreshData rereads this item's quantity and recomputes the
 * cart total and badge from every stored order line.
 */
package com.dordara.shoporder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordara.shoporder.R;
import com.dordara.shoporder.Widget.BadgeView;
import com.dordara.shoporder.model.AddOrder;
import com.dordara.shoporder.model.GoodsItem;
import com.dordara.shoporder.utils.DbHelper;

import java.util.List;

public class GoodsActivity extends BaseActivity {

    private TextView mGoodsName;
    private TextView mGoodsPrice;
    private TextView mGoodsDesc;
    private ImageView minus;
    private TextView quantity;
    private ImageView add;
    private LinearLayout shoppingCart;
    private TextView totalPrice;
    private TextView confirm;
    private ImageView cart;
    /**
     * Extra key shared by startGoodsActivity, which writes the item, and init, which reads it
     * back.
     */
    private static final String GOODS_ITEM = "goods_item";

    private GoodsItem item;

    private DbHelper dbHelper;
    private BadgeView badgeView;
    /**
     * Sum of quantity times price over all stored order lines, not just this item; the confirm and
     * cart buttons test it against zero.
     */
    private float mTotalPrice;
    private int badgeCount;
    /**
     * This item's quantity as last read from or written to DbHelper; refreshData reloads it after
     * every change so it tracks the stored value.
     */
    private float orderQuantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        findView();
        initToolBar(true);
        init();
        setListener();
    }

    private void findView() {
        mGoodsName = (TextView) findViewById(R.id.goods_name);
        mGoodsPrice = (TextView) findViewById(R.id.goods_price);
        mGoodsDesc = (TextView) findViewById(R.id.goods_desc);
        minus = (ImageView) findViewById(R.id.minus);
        quantity = (TextView) findViewById(R.id.quantity);
        add = (ImageView) findViewById(R.id.add);
        shoppingCart = (LinearLayout) findViewById(R.id.shopping_cart);
        totalPrice = (TextView) findViewById(R.id.total_price);
        confirm = (TextView) findViewById(R.id.confirm_goods);
        cart = (ImageView) findViewById(R.id.cart);

        // The badge is attached to the cart icon here, before refreshData first sets its count.
        badgeView = new BadgeView(this);
        badgeView.setTargetView(cart);
    }

    private void init() {
        // Precondition: the extra holds a GoodsItem, which startGoodsActivity puts in for every
        // non-null item it is given.
        item = getIntent().getParcelableExtra(GOODS_ITEM);
        mGoodsName.setText(item.getName());
        mGoodsPrice.setText(String.format(getString(R.string.price), item.getPrice()) + "/" + item.getUnit());
        mGoodsDesc.setText(item.getDescription());

        dbHelper = new DbHelper(this);
        refreshData();
    }

    private void refreshData() {
        orderQuantity = dbHelper.getOrderQuantity(item.getId());
        // Zero means this item has no order line, so the minus button is hidden and the quantity
        // label is blanked; the add handler makes minus visible again.
        if (orderQuantity == 0) {
            minus.setVisibility(View.GONE);
            quantity.setText("");
        } else {
            quantity.setText(orderQuantity + " " + item.getUnit());
        }

        List<AddOrder.Detail> details = dbHelper.getOrder();
        mTotalPrice = 0;
        badgeCount = 0;
        // badgeCount counts order lines, not units: lines of 2.0 at 3.5 and 1.0 at 10 give a total
        // of 17.0 and a badge of 2.
        for (AddOrder.Detail detail: details) {
            mTotalPrice += detail.quantity * detail.price;
            badgeCount += 1;
        }
        totalPrice.setText(String.format(getString(R.string.total_price), mTotalPrice));
        badgeView.setBadgeCount(badgeCount);
    }

    private void setListener() {
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At exactly one step, taking a step off would leave zero, so the item's order
                // line is deleted rather than stored with quantity zero.
                if (orderQuantity == item.getStep()) {
                    dbHelper.deleteGoodsOrder(item);
                    minus.setVisibility(View.GONE);
                    quantity.setText("");
                } else {
                    // counted in whole steps, so that float rounding can't miss the last one
                    orderQuantity = (Math.round(orderQuantity / item.getStep()) - 1) * item.getStep();
                    dbHelper.insertOrUpdateGoodsOrder(item, orderQuantity);
                    quantity.setText(orderQuantity + " " + item.getUnit());
                }
                // Rereads orderQuantity from DbHelper and recomputes the total and badge in the
                // bottom bar.
                refreshData();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving zero is the only point where minus is made visible again after
                // refreshData or the minus handler hid it.
                if (orderQuantity == 0) {
                    minus.setVisibility(View.VISIBLE);
                }
                orderQuantity += item.getStep();
                dbHelper.insertOrUpdateGoodsOrder(item, orderQuantity);
                quantity.setText(orderQuantity + " " + item.getUnit());
                refreshData();
            }
        });

        shoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a zero total there is nothing to clear, so the click does nothing.
                if (mTotalPrice != 0) {
                    new AlertDialog.Builder(GoodsActivity.this).setMessage(R.string.clear_shopping)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Null is passed rather than a single item under the
                                    // clear-shopping prompt; refreshData then rereads the stored
                                    // order to update the quantity, total and badge.
                                    dbHelper.deleteGoodsOrder(null);
                                    refreshData();
                                }
                            }).show();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTotalPrice == 0) {
                    Toast.makeText(GoodsActivity.this, R.string.null_good, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(GoodsActivity.this, ConfirmActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so leaving the confirm
                    // screen does not return here.
                    finish();
                }
            }
        });
    }

    public static void startGoodsActivity(Context context, GoodsItem goodsItem) {
        // A null item starts nothing, so init never runs without an item extra.
        if (goodsItem != null) {
            Intent intent = new Intent(context, GoodsActivity.class);
            intent.putExtra(GOODS_ITEM, goodsItem);
            context.startActivity(intent);
        }
    }
}
