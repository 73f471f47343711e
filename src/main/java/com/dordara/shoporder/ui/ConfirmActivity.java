/*
 * Shows the cart stored in the local database, collects buyer and delivery details plus a delivery
 * date and time, and posts the finished order to the server. The AddOrder object is the shared
 * state: a saved-phone account lookup or the BuyerActivity result fills its contact fields,
 * addOrderDetails attaches the cart lines, getDistTime writes the delivery time, and postOrder
 * serializes it. refreshData is the single path that reloads cart lines, recomputes the total and
 * badge, and redraws the list. A confirm tap checks, in order, for a non-empty cart, complete
 * buyer data and a future delivery moment before asking for confirmation and posting.
 */
package com.dordara.shoporder.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dordara.shoporder.ApiServer.Constants;
import com.dordara.shoporder.ApiServer.OkHttpUtils;
import com.dordara.shoporder.R;
import com.dordara.shoporder.Widget.BadgeView;
import com.dordara.shoporder.model.AddOrder;
import com.dordara.shoporder.model.GoodsItem;
import com.dordara.shoporder.model.ResultRecord;
import com.dordara.shoporder.utils.DbHelper;
import com.dordara.shoporder.utils.NetworkUtils;
import com.dordara.shoporder.utils.PreferencesUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the BuyerActivity launch; onActivityResult only applies results that come
     * back with this code.
     */
    private final int REQUEST_ID = 10;

    private LinearLayout orderInfo;
    private LinearLayout noBuyer;
    private FrameLayout infoEdit;
    private LinearLayout shoppingCart;
    private TextView totalPrice;
    private TextView confirmOrder;

    private TextView buyerName;
    private TextView buyerPhone;
    private TextView distName;
    private TextView distPhone;
    private TextView distAddress;

    private TextView distDate;
    private TextView distTime;
    private ListView shoppingList;
    private ImageView cart;
    private BadgeView badgeView;

    private Gson gson;
    /**
     * Order being assembled on this screen; its contact fields come from the account lookup or
     * BuyerActivity, while details and distTime are attached only when the confirm button is
     * tapped.
     */
    private AddOrder addOrder;

    private NetworkUtils utils;
    private DbHelper helper;
    /**
     * Cart lines read from DbHelper; refreshData replaces this list, and the adapter reads the
     * field directly, so reassigning it and notifying is enough to redraw the rows.
     */
    private List<AddOrder.Detail> details = new ArrayList<>();
    /**
     * Sum of quantity times price over all lines; onClick treats a zero total as an empty cart,
     * both for clearing and for confirming.
     */
    private float mTotalPrice = 0;
    /**
     * Counts cart lines, not units: three units of one item give a badge of 1.
     */
    private int badgeCount;
    private ShoppingAdapter adapter;
    private SimpleDateFormat dateFormat;

    private Calendar calendar;

    /**
     * Last picked delivery date, read by getDistTime; these are seeded from the current date only
     * while the date label is still empty.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    /**
     * Last picked delivery time in 24-hour form, seeded from the current time while the time label
     * is empty.
     */
    private int hourOfDay;
    private int minute;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        findViews();
        initToolBar(true);
        setListener();
        // init must run after setListener, because refreshData calls notifyDataSetChanged on the
        // adapter that setListener creates.
        init();
    }

    private void findViews() {
        infoEdit = (FrameLayout) findViewById(R.id.buyer_edit);
        orderInfo = (LinearLayout) findViewById(R.id.order_info);
        noBuyer = (LinearLayout) findViewById(R.id.no_buyer);
        totalPrice = (TextView) findViewById(R.id.total_price);
        confirmOrder = (TextView) findViewById(R.id.confirm_order);

        buyerName = (TextView) findViewById(R.id.buyer_name);
        buyerPhone = (TextView) findViewById(R.id.buyer_phone);
        distName = (TextView) findViewById(R.id.dist_name);
        distPhone = (TextView) findViewById(R.id.dist_phone);
        distAddress = (TextView) findViewById(R.id.dist_address);

        distDate = (TextView) findViewById(R.id.dist_date);
        distTime = (TextView) findViewById(R.id.dist_time);
        shoppingList = (ListView) findViewById(R.id.shopping_list);

        shoppingCart = (LinearLayout) findViewById(R.id.shopping_cart);
        cart = (ImageView) findViewById(R.id.cart);
        badgeView = new BadgeView(this);
        badgeView.setTargetView(cart);

        // The placeholder stays visible and the info block hidden until account data or a
        // BuyerActivity result fills the contact fields.
        noBuyer.setVisibility(View.VISIBLE);
        orderInfo.setVisibility(View.GONE);
    }

    private void setListener() {
        infoEdit.setOnClickListener(this);
        confirmOrder.setOnClickListener(this);
        shoppingCart.setOnClickListener(this);
        distDate.setOnClickListener(this);
        distTime.setOnClickListener(this);

        adapter = new ShoppingAdapter();
        shoppingList.setAdapter(adapter);
    }

    private void init() {
        gson = new Gson();
        addOrder = new AddOrder();
        utils = new NetworkUtils(this);
        // Pattern of the distTime string sent with the order; getDistTime formats the chosen
        // moment with it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String phone = PreferencesUtil.getPhone(this);
        // A phone is saved only after a successful post, so the account lookup runs for returning
        // buyers; without one the placeholder stays.
        if (phone != null) {
            getAccountData(phone);
        } else {
            noBuyer.setVisibility(View.VISIBLE);
        }
        helper = new DbHelper(this);
        // helper is created on the line above because refreshData reads the cart through it
        // straight away.
        refreshData();
    }

    private void refreshData() {
        // Example: lines of 2 × 3.5 and 1 × 4.0 give a total of 11.0 and a badge of 2.
        details = helper.getOrder();
        adapter.notifyDataSetChanged();
        mTotalPrice = 0;
        badgeCount = 0;
        for (int i = 0; i < details.size(); i++) {
            AddOrder.Detail detail = details.get(i);
            mTotalPrice += detail.quantity * detail.price;
            badgeCount++;
        }
        totalPrice.setText(String.format(getString(R.string.total_price), mTotalPrice));
        badgeView.setBadgeCount(badgeCount);
    }

    /**
     * Fetches the account for the saved phone and copies its contact fields into addOrder and the
     * labels; a failed request is only logged, leaving the placeholder in place.
     */
    private void getAccountData(String phone) {
        try {
            OkHttpUtils.get(Constants.getSearchRecord(phone), new OkHttpUtils.HttpCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    ResultRecord record;
                    try {
                        record = gson.fromJson(response, ResultRecord.class);
                    } catch (JsonSyntaxException e) {
                        record = null;
                    }
                    // an empty or unreadable answer leaves the form empty, like an unknown phone
                    if (record != null && record.status == 1 && record.userInfo != null) {
                        noBuyer.setVisibility(View.GONE);
                        orderInfo.setVisibility(View.VISIBLE);
                        addOrder.buyerName = record.userInfo.buyerName;
                        addOrder.phone = record.userInfo.phone;
                        addOrder.distName = record.userInfo.distName;
                        addOrder.distPhone = record.userInfo.distPhone;
                        addOrder.distAddress = record.userInfo.distAddress;
                        // Each empty field hides its label, so a record without a dispatcher shows
                        // only the buyer lines.
                        buyerName.setVisibility(TextUtils.isEmpty(addOrder.buyerName) ? View.GONE : View.VISIBLE);
                        buyerName.setText(addOrder.buyerName);
                        buyerPhone.setVisibility(TextUtils.isEmpty(addOrder.phone) ? View.GONE : View.VISIBLE);
                        buyerPhone.setText(addOrder.phone);
                        distName.setVisibility(TextUtils.isEmpty(addOrder.distName) ? View.GONE : View.VISIBLE);
                        distName.setText(addOrder.distName);
                        distPhone.setVisibility(TextUtils.isEmpty(addOrder.distPhone) ? View.GONE : View.VISIBLE);
                        distPhone.setText(addOrder.distPhone);
                        distAddress.setVisibility(TextUtils.isEmpty(addOrder.distAddress) ? View.GONE : View.VISIBLE);
                        distAddress.setText(addOrder.distAddress);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyer_edit:
                // The current values go to the editor so it opens pre-filled; the edited values
                // return through onActivityResult under REQUEST_ID.
                Intent intent = new Intent(this, BuyerActivity.class);
                intent.putExtra(BuyerActivity.BUYER_NAME, addOrder.buyerName);
                intent.putExtra(BuyerActivity.BUYER_PHONE, addOrder.phone);
                intent.putExtra(BuyerActivity.DIST_NAME, addOrder.distName);
                intent.putExtra(BuyerActivity.DIST_PHONE, addOrder.distPhone);
                intent.putExtra(BuyerActivity.DIST_ADDRESS, addOrder.distAddress);
                startActivityForResult(intent, REQUEST_ID);
                break;
            case R.id.dist_date:
                String date = distDate.getText().toString();
                // Once a date has been picked, the dialog reopens on that date instead of today.
                if (TextUtils.isEmpty(date)) {
                    calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    monthOfYear = calendar.get(Calendar.MONTH);
                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                }
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        ConfirmActivity.this.year = year;
                        // kept zero-based like Calendar.MONTH; shown one-based
                        ConfirmActivity.this.monthOfYear = monthOfYear;
                        ConfirmActivity.this.dayOfMonth = dayOfMonth;
                        // Example: picker month index 2 and day 5 display as 03 and 05 after the
                        // year.
                        distDate.setText(String.format("%4d-%02d-%02d", ConfirmActivity.this.year,
                                ConfirmActivity.this.monthOfYear + 1, ConfirmActivity.this.dayOfMonth));
                    }
                }, year, monthOfYear, dayOfMonth).show();
                break;
            case R.id.dist_time:
                String time = distTime.getText().toString();
                // As with the date, the current time is used only before a time has been picked.
                if (TextUtils.isEmpty(time)) {
                    calendar = Calendar.getInstance();
                    hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                }
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        ConfirmActivity.this.hourOfDay = hourOfDay;
                        ConfirmActivity.this.minute = minute;
                        // Example: hour 9 and minute 5 display as 09:05; the true passed to the
                        // dialog selects a 24-hour picker.
                        distTime.setText(String.format("%02d:%02d", ConfirmActivity.this.hourOfDay, ConfirmActivity.this.minute));
                    }
                }, hourOfDay, minute, true).show();
                break;
            case R.id.shopping_cart:
                // The clear dialog is offered only while the total is non-zero.
                if (mTotalPrice != 0) {
                    new AlertDialog.Builder(this).setMessage(R.string.clear_shopping)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Called with null, as after a successful post; refreshData then
                            // re-reads the cart so the list, total and badge reflect the database.
                            helper.deleteGoodsOrder(null);
                            refreshData();
                        }
                    }).show();
                }
                break;
            case R.id.confirm_order:
                // Each failed check shows its own toast: empty cart here, missing buyer data
                // below, and getDistTime reports a missing or past delivery moment itself.
                if (mTotalPrice == 0) {
                    Toast.makeText(this, R.string.null_good, Toast.LENGTH_SHORT).show();
                } else {
                    // Details are attached before validation so the order that is posted carries
                    // the cart lines as they stand at the moment of confirming.
                    addOrderDetails();
                    if (checkBuyer()) {
                        if (getDistTime()) {
                            new AlertDialog.Builder(this).setTitle(R.string.remainder).setMessage(R.string.confirm_post)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            postOrder();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.input_buyer, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Plain assignment of the list reference; since refreshData later swaps in a new list, this is
     * redone on every confirm tap.
     */
    private void addOrderDetails() {
        addOrder.addOrderDetails = details;
    }

    /**
     * Returns true only when a date and time are both set and their combination lies after now,
     * and on success stores it in addOrder.distTime.
     */
    private boolean getDistTime() {
        boolean valid = false;
        if (TextUtils.isEmpty(distDate.getText())) {
            Toast.makeText(this, R.string.input_dist_date, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(distTime.getText())) {
            Toast.makeText(this, R.string.input_dist_time, Toast.LENGTH_SHORT).show();
        } else {
            // Seconds and milliseconds stay those of the current moment, so picking the current
            // minute gives the same instant as now and is rejected; the sent string carries the
            // current seconds.
            calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            long setDistTime = calendar.getTimeInMillis();
            // Example: at 14:05:37 a pick of 16:00 today formats to that date with 16:00:37, while
            // a pick of 14:05 today fails this check.
            if (setDistTime > currentTime) {
                addOrder.distTime = dateFormat.format(calendar.getTime());
                valid = true;
            } else {
                Toast.makeText(this, R.string.date_error, Toast.LENGTH_SHORT).show();
            }
        }
        return valid;
    }

    /**
     * Requires buyer name, phone and delivery address; dispatcher name and phone must be both
     * given or both empty, so a dispatcher name without a phone returns false.
     */
    private boolean checkBuyer() {
        return !TextUtils.isEmpty(addOrder.buyerName) && !TextUtils.isEmpty(addOrder.phone) &&
                !(!TextUtils.isEmpty(addOrder.distName) && TextUtils.isEmpty(addOrder.distPhone)) &&
                !(TextUtils.isEmpty(addOrder.distName) && !TextUtils.isEmpty(addOrder.distPhone)) &&
                !TextUtils.isEmpty(addOrder.distAddress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves addOrder and the labels untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ID) {
            addOrder.buyerName = data.getStringExtra(BuyerActivity.BUYER_NAME);
            addOrder.phone = data.getStringExtra(BuyerActivity.BUYER_PHONE);
            addOrder.distName = data.getStringExtra(BuyerActivity.DIST_NAME);
            addOrder.distPhone = data.getStringExtra(BuyerActivity.DIST_PHONE);
            addOrder.distAddress = data.getStringExtra(BuyerActivity.DIST_ADDRESS);
            // The info block is shown even if every returned field is empty; those labels are then
            // hidden one by one below.
            noBuyer.setVisibility(View.GONE);
            orderInfo.setVisibility(View.VISIBLE);
            buyerName.setVisibility(TextUtils.isEmpty(addOrder.buyerName) ? View.GONE : View.VISIBLE);
            buyerName.setText(addOrder.buyerName);
            buyerPhone.setVisibility(TextUtils.isEmpty(addOrder.phone) ? View.GONE : View.VISIBLE);
            buyerPhone.setText(addOrder.phone);
            distName.setVisibility(TextUtils.isEmpty(addOrder.distName) ? View.GONE : View.VISIBLE);
            distName.setText(addOrder.distName);
            distPhone.setVisibility(TextUtils.isEmpty(addOrder.distPhone) ? View.GONE : View.VISIBLE);
            distPhone.setText(addOrder.distPhone);
            distAddress.setVisibility(TextUtils.isEmpty(addOrder.distAddress) ? View.GONE : View.VISIBLE);
            distAddress.setText(addOrder.distAddress);
        }
    }

    private void postOrder() {
        // While the request is pending the button stays disabled, so a second tap cannot post the
        // same order again; both callbacks enable it again.
        confirmOrder.setEnabled(false);
        try {
            OkHttpUtils.post(Constants.ADD_ORDER, addOrder.toJson(), new OkHttpUtils.HttpCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                    confirmOrder.setEnabled(true);
                }

                @Override
                public void onResponse(String response) {
                    confirmOrder.setEnabled(true);
                    // Only the exact body true counts as success; any other text shows the failure
                    // toast and keeps the cart.
                    if (response.equals("true")) {
                        helper.deleteGoodsOrder(null);
                        // Saving the phone lets the next init look up this buyer's account and
                        // pre-fill the form.
                        PreferencesUtil.savePhone(ConfirmActivity.this, addOrder.phone);
                        Toast.makeText(ConfirmActivity.this, R.string.add_order_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ConfirmActivity.this, R.string.add_order_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows read the outer details list; their minus and add buttons change a line by one step,
     * write the new quantity through helper, and call refreshData to reload the list and totals.
     */
    private class ShoppingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as no rows instead of failing.
            return details == null ? 0 : details.size();
        }

        @Override
        public AddOrder.Detail getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are reused: children are looked up once, kept in a ViewHolder tag, and
            // read back on later calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ConfirmActivity.this).inflate(R.layout.shopping_list_item, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
                viewHolder.minus = (ImageView) convertView.findViewById(R.id.minus);
                viewHolder.quantity = (TextView) convertView.findViewById(R.id.quantity);
                viewHolder.add = (ImageView) convertView.findViewById(R.id.add);
                viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.total_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final AddOrder.Detail detail = getItem(position);
            viewHolder.name.setText(detail.itemName);
            viewHolder.itemPrice.setText(String.format(getString(R.string.price), detail.price) + "/" + detail.unit);
            // Listeners are bound again on every call because a reused row may now show a
            // different line, and each listener captures its own detail.
            viewHolder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsItem item = new GoodsItem();
                    item.setId(detail.itemId);
                    // At exactly one step, minus removes the line from the database instead of
                    // storing a zero quantity.
                    if (detail.quantity == detail.step) {
                        helper.deleteGoodsOrder(item);
                    } else {
                        // counted in whole steps, so that float rounding can't miss the last one
                        detail.quantity = (Math.round(detail.quantity / detail.step) - 1) * detail.step;
                        helper.insertOrUpdateGoodsOrder(item, detail.quantity);
                    }
                    refreshData();
                }
            });
            viewHolder.quantity.setText(detail.quantity + " " + detail.unit);
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsItem item = new GoodsItem();
                    item.setId(detail.itemId);
                    // Example: quantity 1.0 with step 0.5 becomes 1.5 and is written back before
                    // the reload.
                    detail.quantity += detail.step;
                    helper.insertOrUpdateGoodsOrder(item, detail.quantity);
                    refreshData();
                }
            });
            // Line total for this row only; the cart total is summed separately in refreshData.
            float price = detail.quantity * detail.price;
            viewHolder.totalPrice.setText(String.format(getString(R.string.total_price), price));
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView itemPrice;
            ImageView minus;
            TextView quantity;
            ImageView add;
            TextView totalPrice;
        }
    }
}
