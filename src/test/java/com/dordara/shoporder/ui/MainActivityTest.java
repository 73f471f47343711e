/*
 * Robolectric tests that drive MainActivity, the goods list screen, against answers queued on a
 * ShopServerRule. Each test queues an answer, builds the activity with start(), waits with
 * Screen.until for the cart bar or a row count, then checks the list, the stored order or the
 * activity that was launched. The answer must be queued before start(), because setting up the
 * activity already sends the page-1 request. The helpers reach the goods through the
 * pull-to-refresh wrapper: rows() counts the GoodsAdapter's data, not the ListView's children.
 */
package com.dordara.shoporder.ui;

import static com.dordara.shoporder.ShopServerRule.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dordara.shoporder.R;
import com.dordara.shoporder.Screen;
import com.dordara.shoporder.ShopServerRule;
import com.dordara.shoporder.utils.DbHelper;
import com.dordara.shoporder.utils.GoodsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new test instance, and so a new rule, is made for each test, so queued answers and taken
     * requests never carry over between tests.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Both fields are null until start() runs, so every helper below except start() needs it
     * called first.
     */
    private MainActivity activity;
    private PullToRefreshListView pullList;

    /**
     * setup() takes the activity through create, start, resume and visible, so the first page
     * request has been sent by the time this returns.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pullList = (PullToRefreshListView) activity.findViewById(R.id.item_list);
    }

    /**
     * Selections and item clicks must go to the inner ListView, not to the pull-to-refresh wrapper
     * around it.
     */
    private ListView list() {
        return pullList.getRefreshableView();
    }

    /**
     * getAdapter() gives the HeaderViewListAdapter that ListView wraps around its adapter when
     * header or footer views are present, so the cast depends on the pull-to-refresh list having
     * added one. The data size is taken from the GoodsAdapter inside it.
     */
    private int rows() {
        return ((GoodsAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter()).getData().size();
    }

    /**
     * The tests treat the cart bar becoming visible as the sign that the first page has loaded.
     */
    private boolean cartBarShown() {
        return activity.findViewById(R.id.bottom).getVisibility() == View.VISIBLE;
    }

    /**
     * Shared preamble for the tests that need a loaded list: 20 rows are expected from this
     * answer, and the wait keeps the tests from acting on an empty list.
     */
    private void startWithFirstPage() throws InterruptedException {
        shop.answer("pages=1", goods(1, 20, 25));
        start();
        assertTrue(Screen.until(this::cartBarShown));
    }

    /** Drags across the list by dy pixels, as a finger would. */
    private void pull(int dy) {
        // Runs every task queued on the main looper before the gesture, so the drag acts on the
        // list as it stands once that pending work is done.
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        float x = pullList.getWidth() / 2f;
        float y = pullList.getHeight() / 2f;
        pullList.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each: with dy = -600 the finger passes y - 60, y - 120 and so on to y
        // - 600, giving the view a continuous drag rather than a single jump. A negative dy drags
        // upward and a positive dy drags downward.
        for (int i = 1; i <= 10; i++) {
            pullList.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The release comes at the full distance and ends the gesture.
        pullList.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void startLoadsTheFirstPageThenShowsTheCartBar() throws Exception {
        shop.answer("pages=1", goods(1, 20, 25));
        start();
        // Starting the activity also initialises the shared ImageLoader instance.
        assertTrue(ImageLoader.getInstance().isInited());
        // The first request asks for 20 rows of page 1.
        assertEquals("/fruits/pulic.do?itemList&rows=20&pages=1", shop.take("itemList").getPath());
        assertTrue(Screen.until(this::cartBarShown));
        assertEquals(20, rows());
        assertEquals(View.GONE, activity.findViewById(R.id.load_bar).getVisibility());
        // The row named Goods 1 must show its price formatted as 2.50/kg.
        assertEquals("2.50/kg", Screen.text(Screen.row(list(), R.id.goods_name, "Goods 1"), R.id.goods_price));
    }

    @Test
    public void pullUpAppendsTheNextPageUntilAShortOnePullDownReloadsPageOne() throws Exception {
        // The page-2 answer is queued up front, because startWithFirstPage queues only page 1.
        shop.answer("pages=2", goods(21, 5, 25));
        startWithFirstPage();
        // Takes the page-1 request that start made before any pull begins.
        shop.take("pages=1");
        // After a full first page, pulling is enabled from both ends.
        assertEquals(PullToRefreshBase.Mode.BOTH, pullList.getMode());

        // Scrolls to the end so the upward drag pulls from the end instead of just scrolling the
        // list.
        list().setSelection(rows());
        pull(-600);
        assertEquals("/fruits/pulic.do?itemList&rows=20&pages=2", shop.take("itemList").getPath());
        // 20 + 5 = 25 rows, so page 2 was appended to page 1.
        assertTrue(Screen.until(() -> rows() == 25));
        // A page shorter than 20 rows turns off pulling from the end, leaving only the pull-down
        // refresh.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pullList.getMode());

        // A different page 1, starting at Goods 101, shows whether the list was reloaded.
        shop.answer("pages=1", goods(101, 20, 20));
        list().setSelection(0);
        pull(600);
        assertEquals("/fruits/pulic.do?itemList&rows=20&pages=1", shop.take("itemList").getPath());
        // 20 rows rather than 45 shows that the pull-down replaced the rows instead of appending
        // to them.
        assertTrue(Screen.until(() -> rows() == 20));
        Screen.row(list(), R.id.goods_name, "Goods 101");
    }

    @Test
    public void offlineShowsTheNotConnectedPanelAndLoadRetries() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected state can be restored before the retry.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Queued while offline so that the retry after reconnecting finds an answer.
        shop.answer("pages=1", goods(1, 20, 25));
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unconnected_layout).getVisibility());
        // While offline, the not-connected panel replaces the list.
        assertEquals(View.GONE, pullList.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(connected);
        // The load button retries only after connectivity is restored, and the retry hides the
        // panel and requests page 1 again.
        activity.findViewById(R.id.load_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.unconnected_layout).getVisibility());
        assertEquals("/fruits/pulic.do?itemList&rows=20&pages=1", shop.take("itemList").getPath());
        assertTrue(Screen.until(() -> rows() == 20));
    }

    @Test
    public void aRowsPlusAndMinusChangeTheStoredQuantityByItsStep() throws Exception {
        startWithFirstPage();
        // A DbHelper over the activity's context, used to read what the row buttons stored.
        DbHelper helper = new DbHelper(activity);

        Screen.row(list(), R.id.goods_name, "Goods 3").findViewById(R.id.food_button_add).performClick();
        // One tap on plus stores 0.5 for Goods 3, so its step is half a kilogram.
        assertEquals(0.5f, helper.getOrderQuantity(3), 0f);
        // The row is fetched again so the checks read the view as it is shown after the click.
        View row = Screen.row(list(), R.id.goods_name, "Goods 3");
        assertEquals("0.5kg", Screen.text(row, R.id.goods_quantity));
        assertEquals(View.VISIBLE, row.findViewById(R.id.food_button_minus).getVisibility());
        // A total of 1.25 for 0.5 kg implies a price of 2.50 per kg for Goods 3.
        assertEquals(activity.getString(R.string.total_price, 1.25f), Screen.total(activity));
        assertEquals("1", Screen.badge(activity));

        row.findViewById(R.id.food_button_minus).performClick();
        // Going back to 0 removes the goods from the order entirely rather than keeping a zero
        // line. The quantity text, the minus button and the badge go blank or hidden as well.
        assertEquals(0f, helper.getOrderQuantity(3), 0f);
        assertTrue(helper.getOrder().isEmpty());
        row = Screen.row(list(), R.id.goods_name, "Goods 3");
        assertEquals("", Screen.text(row, R.id.goods_quantity));
        assertEquals(View.GONE, row.findViewById(R.id.food_button_minus).getVisibility());
        assertEquals("", Screen.badge(activity));
    }

    @Test
    public void checkoutWithAnEmptyCartToastsOtherwiseOpensTheConfirmScreen() throws Exception {
        startWithFirstPage();
        activity.findViewById(R.id.confirm_goods).performClick();
        // With nothing in the cart, confirming only toasts null_good and starts no activity.
        assertEquals(activity.getString(R.string.null_good), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A single add is enough for confirming to open ConfirmActivity.
        Screen.row(list(), R.id.goods_name, "Goods 1").findViewById(R.id.food_button_add).performClick();
        activity.findViewById(R.id.confirm_goods).performClick();
        assertEquals(ConfirmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingARowOpensItsDetailAndTheMenuOpensSettings() throws Exception {
        startWithFirstPage();
        // The expected Goods 2 at position 2 means one list row sits ahead of Goods 1.
        list().performItemClick(null, 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), detail.getComponent().getClassName());
        // Builds the detail screen from the captured intent, to check that the intent carries the
        // goods that was tapped.
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, detail).setup().get();
        assertEquals("Goods 2", Screen.text(goods.getWindow().getDecorView(), R.id.goods_name));

        // The settings menu item opens SettingActivity.
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
