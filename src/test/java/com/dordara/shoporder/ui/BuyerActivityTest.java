/*
 * Robolectric test of the buyer form reached from the confirm screen. It checks four things: the
 * form opens empty; the clear button empties the address; each invalid entry is refused with its
 * own toast while the screen stays open; and a valid form returns RESULT_OK with details that the
 * confirm screen shows and passes back on the next edit.
 */
package com.dordara.shoporder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dordara.shoporder.R;
import com.dordara.shoporder.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyerActivityTest {

    /**
     * Fills the five fields in this order: buyer name, buyer phone, dist name, dist phone, dist
     * address. Extra values, such as the expected toast at the end of each refused row, are
     * ignored.
     */
    private static void fill(View screen, String... values) {
        int[] fields = {R.id.buyer_name, R.id.buyer_phone, R.id.dist_name, R.id.dist_phone, R.id.dist_address};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
    }

    @Test
    public void theFormOpensWithTheConfirmScreensDetailsChecksThemAndHandsThemBack() {
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        confirm.findViewById(R.id.buyer_edit).performClick();
        // The same started intent builds the form and later routes the form's result back to the
        // confirm screen.
        Intent request = shadowOf(confirm).getNextStartedActivity();
        BuyerActivity buyer = Robolectric.buildActivity(BuyerActivity.class, request).setup().get();
        View screen = buyer.getWindow().getDecorView();
        assertEquals("", Screen.text(screen, R.id.buyer_name));

        // Only the address matters for the clear-button check, so the dist fields are left empty
        // here.
        fill(screen, "Ann", "13800138000", "", "", "1 Road");
        screen.findViewById(R.id.clear_dist_address).performClick();
        assertEquals("", Screen.text(screen, R.id.dist_address));

        // Each row breaks one rule and ends with the toast it must raise. Refused phones include a
        // short number and one with a comma. A dist phone without a dist name is refused, and so
        // is a dist name without a dist phone.
        String[][] refused = {
                {"", "13800138000", "", "", "1 Road", buyer.getString(R.string.name_empty)},
                {"Ann", "", "", "", "1 Road", buyer.getString(R.string.phone_empty)},
                {"Ann", "12345", "", "", "1 Road", buyer.getString(R.string.phone_error)},
                {"Ann", "18,12345678", "", "", "1 Road", buyer.getString(R.string.phone_error)},
                {"Ann", "13800138000", "", "15900000000", "1 Road", buyer.getString(R.string.dist_name_empty)},
                {"Ann", "13800138000", "Bob", "", "1 Road", buyer.getString(R.string.dist_phone_empty)},
                {"Ann", "13800138000", "Bob", "999", "1 Road", buyer.getString(R.string.dist_phone_error)},
                {"Ann", "13800138000", "Bob", "15900000000", "", buyer.getString(R.string.dist_address_empty)},
        };
        for (String[] form : refused) {
            fill(screen, form);
            screen.findViewById(R.id.confirm).performClick();
            assertEquals(form[5], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused forms may finish the screen.
        assertTrue(!buyer.isFinishing());

        fill(screen, "Ann", "17700000000", "Bob", "19900000000", "1 Road");
        screen.findViewById(R.id.confirm).performClick();
        assertTrue(buyer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buyer).getResultCode());
        // Robolectric does not pass results between activities on its own, so the buyer screen's
        // result intent is handed back to the confirm screen by hand.
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, shadowOf(buyer).getResultIntent());
        View details = confirm.findViewById(R.id.order_info);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Ann", Screen.text(details, R.id.buyer_name));
        assertEquals("19900000000", Screen.text(details, R.id.dist_phone));
        assertEquals("1 Road", Screen.text(details, R.id.dist_address));

        // Opening the form again must bring the stored details back in, which the dist name Bob
        // shows.
        confirm.findViewById(R.id.buyer_edit).performClick();
        buyer = Robolectric.buildActivity(BuyerActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        assertEquals("Bob", Screen.text(buyer.getWindow().getDecorView(), R.id.dist_name));
    }
}
