/*
 * Lists goods fetched page by page from the server into data, shown through GoodsAdapter in a
 * pull-to-refresh list. A bottom bar holds the cart total, a badge, and buttons to clear or
 * confirm the order. checkNetwork chooses between the list and a retry layout and starts the first
 * loadData. Each response replaces or extends data, advances pages and calls refreshData.
 * refreshData reads every loaded item's stored quantity from DbHelper into its count and
 * recomputes the total; onStart repeats this so changes made on other screens show on return.
 * refreshPrice recomputes the same total from counts already held in memory.
 */
package com.dordara.shoporder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dordara.shoporder.ApiServer.Constants;
import com.dordara.shoporder.ApiServer.OkHttpUtils;
import com.dordara.shoporder.R;
import com.dordara.shoporder.Widget.BadgeView;
import com.dordara.shoporder.model.GoodsItem;
import com.dordara.shoporder.model.ResultGoodsItem;
import com.dordara.shoporder.utils.DbHelper;
import com.dordara.shoporder.utils.GoodsAdapter;
import com.dordara.shoporder.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Context context;
    /**
     * Rows requested per page; a response with fewer rows is taken as the last page.
     */
    private static final int PAGE_COUNT = 20;
    /**
     * Backing list shared with the adapter, so it is only mutated in place and never reassigned.
     */
    private List<GoodsItem> data = new ArrayList<GoodsItem>();
    private LinearLayout unConnected;
    private Button loadBtn;
    private ProgressBar loadBar;

    private PullToRefreshListView listView;
    private LinearLayout shoppingCart;
    private TextView totalPrice;
    private TextView confirm;
    private ImageView cart;
    private LinearLayout bottom;

    private DbHelper dbHelper;
    private GoodsAdapter adapter;
    private BadgeView badgeView;
    private float mTotalPrice;
    private int badgeCount;

    /**
     * Next page to request, starting at 1; raised only after a successful response and reset to 1
     * by pull-down.
     */
    private int pages = 1;
    private int rows = PAGE_COUNT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);
        findView();
        initToolBar(false);
        init();
        checkNetwork();
    }

    private void findView() {
        unConnected = (LinearLayout) findViewById(R.id.unconnected_layout);
        loadBtn = (Button) findViewById(R.id.load_button);
        loadBar = (ProgressBar) findViewById(R.id.load_bar);
        listView = (PullToRefreshListView) findViewById(R.id.item_list);
        shoppingCart = (LinearLayout) findViewById(R.id.shopping_cart);
        totalPrice = (TextView) findViewById(R.id.total_price);
        confirm = (TextView) findViewById(R.id.confirm_goods);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        cart = (ImageView) findViewById(R.id.cart);

        badgeView = new BadgeView(this);
        badgeView.setTargetView(cart);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when this screen becomes visible again, for example after
        // GoodsActivity, so the list and cart pick up quantities changed there; init has already
        // created the adapter in onCreate.
        refreshData();
    }

    private void refreshData() {
        mTotalPrice = 0;
        badgeCount = 0;
        for (GoodsItem item: data) {
            float quantity = dbHelper.getOrderQuantity(item.getId());
            // Counts are whole steps, truncated: a stored 1.5 with step 0.5 gives 3, which adds
            // price * 3 * 0.5 to the total.
            item.setCount((int) (quantity / item.getStep()));
            // Only items on the loaded pages are counted, so the badge is the number of loaded
            // items with a positive stored quantity.
            if (quantity > 0) {
                mTotalPrice += item.getPrice() * item.getCount() * item.getStep();
                badgeCount += 1;
            }
        }
        adapter.notifyDataSetChanged();
        totalPrice.setText(String.format(getString(R.string.total_price), mTotalPrice));
        // The tag keeps the total as a Float alongside the formatted text.
        totalPrice.setTag(mTotalPrice);
        badgeView.setBadgeCount(badgeCount);
    }

    private void init() {
        dbHelper = new DbHelper(context);
        adapter = new GoodsAdapter(this, data);
        listView.setAdapter(adapter);

        loadBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Pull-up stays off until a page shows whether more rows may exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, and loadData then clears data before adding the
                // response.
                pages = 1;
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero total means nothing is ordered, so a toast is shown instead of opening
                // the confirm screen; unlike GoodsActivity, this screen stays open after
                // confirming.
                if (mTotalPrice == 0) {
                    Toast.makeText(context, R.string.null_good, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ConfirmActivity.class);
                    startActivity(intent);
                }
            }
        });

        shoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear prompt appears only with a nonzero total; on confirm, deleteGoodsOrder
                // is called with null and refreshData rereads every loaded item's quantity.
                if (mTotalPrice != 0) {
                    new AlertDialog.Builder(context).setMessage(R.string.clear_shopping)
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
                                    dbHelper.deleteGoodsOrder(null);
                                    refreshData();
                                }
                            }).show();
                }
            }
        });
    }

    private void checkNetwork() {
        NetworkUtils utils = new NetworkUtils(this);
        // The bottom bar stays hidden until a response arrives in loadData.
        bottom.setVisibility(View.GONE);
        if (utils.isNetworkConnected()) {
            unConnected.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A visible progress bar marks a first load, which the callbacks use to tell it apart
            // from a pull gesture.
            loadBar.setVisibility(View.VISIBLE);
            loadData();
        } else {
            unConnected.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        try {
            OkHttpUtils.get(Constants.getItemUrl(rows, pages), new OkHttpUtils.HttpCallback() {
                @Override
                public void onFailure(final IOException e) {
                    // A first load ends by hiding the progress bar, and a pull refresh ends by
                    // closing the list's refresh header. pages is not advanced here, so the next
                    // attempt asks for the same page.
                    if (loadBar.getVisibility() == View.VISIBLE) {
                        loadBar.setVisibility(View.GONE);
                    } else {
                        listView.onRefreshComplete();
                    }
                    e.printStackTrace();
                }
                @Override
                public void onResponse(String response) {
                    if (loadBar.getVisibility() == View.VISIBLE) {
                        loadBar.setVisibility(View.GONE);
                    } else {
                        listView.onRefreshComplete();
                    }
                    ResultGoodsItem resultItem = new ResultGoodsItem();
                    resultItem.parse(response);
                    // Page 1 replaces the list, while later pages append to it.
                    if (pages == 1) {
                        data.clear();
                    }
                    List<GoodsItem> goodsItems = resultItem.getRows();
                    // With rows at 20, a full page of 20 keeps pull-up enabled, while a page of 7
                    // switches to pull-down only because no further page is expected.
                    if (goodsItems.size() < rows) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    data.addAll(goodsItems);
                    refreshData();
                    adapter.notifyDataSetChanged();

                    // Advanced after the rows are added, so the next pull-up requests the
                    // following page.
                    pages++;

                    bottom.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the retry button in the offline layout is handled, and it reruns checkNetwork.
        switch (v.getId()) {
            case R.id.load_button:
                checkNetwork();
                break;
            default:
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header takes position 0, so the first row arrives as 1 and maps to index 0.
        // An adjusted index equal to data.size() has no item and is ignored.
        position -= 1; //head View
        if (position == data.size()) {
            return;
        } else {
            GoodsActivity.startGoodsActivity(context, data.get(position));
        }

    }

    /**
     * Same sum as refreshData, but it reads neither DbHelper nor stored quantities and does not
     * notify the adapter; it relies on the counts already set on the adapter's items.
     */
    public void refreshPrice() {
        mTotalPrice = 0;
        badgeCount = 0;
        List<GoodsItem> items = adapter.getData();
        for (GoodsItem item: items) {
            if (item.getCount() > 0) {
                mTotalPrice += item.getPrice() * item.getCount() * item.getStep();
                badgeCount += 1;
            }
        }
        totalPrice.setText(String.format(getString(R.string.total_price), mTotalPrice));
        totalPrice.setTag(mTotalPrice);
        badgeView.setBadgeCount(badgeCount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_setting:
            Intent intent = new Intent(context, SettingActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
        // The setting item opens SettingActivity, and the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }
}
