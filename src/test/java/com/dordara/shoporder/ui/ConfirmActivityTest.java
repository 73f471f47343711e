/*
 * Robolectric tests of the order confirmation screen, run against ShopServerRule's mock server and
 * the app's local DbHelper store. Cart lines are written straight into the database before start()
 * builds the screen. The tests then drive the views and check the database, toasts, dialogs and
 * recorded HTTP requests. They cover plus and minus editing, emptying the cart, fetching a saved
 * buyer by phone, the checks before ordering, and posting the order. enterBuyer, pickDate and
 * pickNoon stand in for the user filling the buyer form and the date and time pickers.
 */
package com.dordara.shoporder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dordara.shoporder.R;
import com.dordara.shoporder.Screen;
import com.dordara.shoporder.ShopServerRule;
import com.dordara.shoporder.model.GoodsItem;
import com.dordara.shoporder.utils.DbHelper;
import com.dordara.shoporder.utils.PreferencesUtil;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest {
    /**
     * The rule starts the server before each test and shuts it down after, so answers and recorded
     * requests do not carry over between tests.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Built on the same application context the activity uses, so lines written here are the ones
     * the screen reads back.
     */
    private final DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
    private ConfirmActivity activity;
    private View screen;

    /**
     * Writes one cart line with the given quantity straight to the database, skipping the goods
     * screen. The name, price, unit and step set here are what the rows display.
     */
    private void store(int id, String name, float price, String unit, float step, float quantity) {
        GoodsItem item = new GoodsItem();
        item.setId(id);
        item.setName(name);
        item.setPrice(price);
        item.setUnit(unit);
        item.setStep(step);
        helper.insertOrUpdateGoodsOrder(item, quantity);
    }

    /**
     * Tests call store first and then this, so the screen opens with their lines already stored.
     */
    private void start() {
        activity = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Stands in for BuyerActivity by answering the intent the edit button started with RESULT_OK.
     * The reply carries only buyer name, phone and address and leaves the dist fields out.
     */
    private void enterBuyer() {
        click(R.id.buyer_edit);
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(BuyerActivity.BUYER_NAME, "Ann").putExtra(BuyerActivity.BUYER_PHONE, "13800138000")
                .putExtra(BuyerActivity.DIST_ADDRESS, "1 Road"));
    }

    /** Picks the delivery date, days from today, and returns the day picked. */
    private Calendar pickDate(int days) {
        Calendar day = Calendar.getInstance();
        // A negative number of days gives a past date, which the past-time check needs.
        day.add(Calendar.DAY_OF_MONTH, days);
        click(R.id.dist_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The OK press is handed on through the main looper, and Screen.press drains it, so the
        // chosen date reaches the screen before this returns.
        Screen.press(date, DialogInterface.BUTTON_POSITIVE);
        return day;
    }

    private void pickNoon() {
        click(R.id.dist_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Noon with tomorrow's date makes a future delivery time; noon with yesterday's date makes
        // a past one.
        time.updateTime(12, 0);
        Screen.press(time, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theScreenListsTheStoredLinesAndTheirPlusMinusChangeThem() {
        store(1, "Apple", 4f, "kg", 0.5f, 1f);
        store(2, "Milk", 3f, "box", 0.1f, 0.5f);
        start();
        ListView list = (ListView) screen.findViewById(R.id.shopping_list);
        View apple = Screen.row(list, R.id.item_name, "Apple");
        assertEquals("4.00/kg", Screen.text(apple, R.id.item_price));
        assertEquals("1.0 kg", Screen.text(apple, R.id.quantity));
        assertEquals(activity.getString(R.string.total_price, 4f), Screen.text(apple, R.id.total_price));
        // Apple 4 × 1.0 = 4 plus Milk 3 × 0.5 = 1.5 gives 5.5.
        assertEquals(activity.getString(R.string.total_price, 5.5f), Screen.total(activity));
        // The badge counts lines, not units, so two lines show 2.
        assertEquals("2", Screen.badge(activity));

        apple.findViewById(R.id.add).performClick();
        assertEquals(1.5f, helper.getOrderQuantity(1), 0f);
        assertEquals("1.5 kg", Screen.text(Screen.row(list, R.id.item_name, "Apple"), R.id.quantity));
        // Apple is now 1.5 kg × 4 = 6, and Milk still adds 1.5, giving 7.5.
        assertEquals(activity.getString(R.string.total_price, 7.5f), Screen.total(activity));

        for (int i = 0; i < 4; i++) {
            Screen.row(list, R.id.item_name, "Milk").findViewById(R.id.minus).performClick();
        }
        // Compared with delta 0: four tenth-steps down from 0.5 must leave exactly the float 0.1
        // stored.
        assertEquals(0.1f, helper.getOrderQuantity(2), 0f);
        // One more step reaches zero. That removes the line rather than storing 0, leaving one
        // line and badge 1.
        Screen.row(list, R.id.item_name, "Milk").findViewById(R.id.minus).performClick();
        assertEquals(1, helper.getOrder().size());
        assertEquals("1", Screen.badge(activity));
    }

    @Test
    public void tappingTheCartBarAsksThenEmptiesTheCart() {
        store(1, "Apple", 4f, "kg", 0.5f, 1f);
        start();
        click(R.id.shopping_cart);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must leave the stored line untouched.
        Screen.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, helper.getOrder().size());

        click(R.id.shopping_cart);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK empties the database; the total falls to 0 and the badge hides.
        Screen.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(helper.getOrder().isEmpty());
        assertEquals(activity.getString(R.string.total_price, 0f), Screen.total(activity));
        assertEquals("", Screen.badge(activity));

        click(R.id.shopping_cart);
        // With the cart empty, a tap opens no new dialog, so the latest dialog is still the one
        // just answered.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSavedPhoneFetchesAndShowsItsBuyer() throws Exception {
        PreferencesUtil.savePhone(RuntimeEnvironment.getApplication(), "13800138000");
        shop.answer("searchRecord", "{\"status\":1,\"userInfo\":{\"phone\":\"13800138000\",\"buyerName\":\"Ann\","
                + "\"distName\":\"Bob\",\"distPhone\":\"15900000000\",\"distAddress\":\"1 Road\"}}");
        start();
        // The request path must be exactly the searchRecord URL with the saved phone appended.
        assertEquals("/fruits/pulic.do?searchRecord&phone=13800138000", shop.take("searchRecord").getPath());
        // The mock server delays its answer by 100 ms, so the test polls until the buyer panel is
        // filled.
        assertTrue(Screen.until(() -> screen.findViewById(R.id.order_info).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.no_buyer).getVisibility());
        assertEquals("Ann", Screen.text(screen, R.id.buyer_name));
        assertEquals("1 Road", Screen.text(screen, R.id.dist_address));
    }

    @Test
    public void anUnknownPhoneOrAnUnreadableAnswerLeavesTheNoBuyerPanel() throws Exception {
        PreferencesUtil.savePhone(RuntimeEnvironment.getApplication(), "13800138000");
        // A status of 0, an empty body and a non-JSON body must each leave the no-buyer panel in
        // place.
        for (String answer : new String[] {"{\"status\":0}", "", "<html>Server error</html>"}) {
            shop.answer("searchRecord", answer);
            // Each answer gets a fresh screen. The server keeps running across the loop, so each
            // start sends one more searchRecord request.
            start();
            assertNotNull(shop.take("searchRecord"));
            // There is no visible change to wait for, so the test sleeps past the 100 ms answer
            // delay and then drains the main looper before checking that nothing changed.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.no_buyer).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.order_info).getVisibility());
        }
    }

    @Test
    public void aMissingOrPastDeliveryTimeStopsTheOrder() {
        store(1, "Apple", 4f, "kg", 0.5f, 1f);
        start();
        click(R.id.confirm_order);
        // The checks run in a fixed order: buyer first, then date, then time, then whether the
        // moment has passed. Each missing item raises its own toast.
        assertEquals(activity.getString(R.string.input_buyer), ShadowToast.getTextOfLatestToast());
        enterBuyer();
        click(R.id.confirm_order);
        assertEquals(activity.getString(R.string.input_dist_date), ShadowToast.getTextOfLatestToast());

        Calendar yesterday = pickDate(-1);
        // The date field shows year-month-day. Calendar months count from 0, so 1 is added to
        // match the shown month.
        assertEquals(String.format("%4d-%02d-%02d", yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH)), Screen.text(screen, R.id.dist_date));
        click(R.id.confirm_order);
        assertEquals(activity.getString(R.string.input_dist_time), ShadowToast.getTextOfLatestToast());

        pickNoon();
        assertEquals("12:00", Screen.text(screen, R.id.dist_time));
        click(R.id.confirm_order);
        assertEquals(activity.getString(R.string.date_error), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the time picker, so a past time opens no confirmation dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof TimePickerDialog);

        pickDate(1);
        click(R.id.confirm_order);
        // Tomorrow at noon passes every check and opens the confirmation dialog titled with the
        // remainder string.
        assertEquals(activity.getString(R.string.remainder), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void sendingPostsTheOrderAndOnlyTrueEmptiesTheCart() throws Exception {
        store(1, "Apple", 4f, "kg", 0.5f, 1f);
        start();
        enterBuyer();
        pickDate(1);
        pickNoon();

        // The server answers addOrder with the bare text false.
        shop.answer("addOrder", "false");
        click(R.id.confirm_order);
        Screen.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The confirm button is disabled while the request is open; the 100 ms answer delay leaves
        // time to see that.
        assertFalse(screen.findViewById(R.id.confirm_order).isEnabled());
        RecordedRequest request = shop.take("addOrder");
        assertEquals("POST", request.getMethod());
        // The POST body is a JSON object with the buyer's fields and an addOrderDetails array
        // holding one entry per line.
        JSONObject order = new JSONObject(request.getUtf8Body());
        assertEquals("Ann", order.getString("buyerName"));
        assertEquals("Apple", order.getJSONArray("addOrderDetails").getJSONObject(0).getString("itemName"));
        assertEquals("1.0", order.getJSONArray("addOrderDetails").getJSONObject(0).getString("quantity"));
        // A false answer re-enables the button and shows the failure toast. The line stays in the
        // cart and the screen stays open.
        assertTrue(Screen.until(() -> screen.findViewById(R.id.confirm_order).isEnabled()));
        assertEquals(activity.getString(R.string.add_order_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(1, helper.getOrder().size());
        assertFalse(activity.isFinishing());

        // Only the answer true counts as success: the screen finishes, the cart is emptied, and
        // the buyer's phone is saved.
        shop.answer("addOrder", "true");
        click(R.id.confirm_order);
        Screen.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screen.until(activity::isFinishing));
        assertEquals(activity.getString(R.string.add_order_success), ShadowToast.getTextOfLatestToast());
        assertTrue(helper.getOrder().isEmpty());
        assertEquals("13800138000", PreferencesUtil.getPhone(activity));
    }
}
