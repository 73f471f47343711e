/*
 * Robolectric tests of the goods detail screen, opened the way the app opens it:
 * startGoodsActivity is called from a plain activity, and the intent it starts builds the screen.
 * The tests check the shown details and that plus and minus move the stored quantity by the item's
 * step. They also check that the line is removed at zero, that the total and badge follow, and
 * that checkout opens the confirm screen and closes this one.
 */
package com.dordara.shoporder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dordara.shoporder.R;
import com.dordara.shoporder.Screen;
import com.dordara.shoporder.model.GoodsItem;
import com.dordara.shoporder.utils.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {

    /**
     * Only the fields the screen uses are set. Id 7 is the key DbHelper looks the quantity up by.
     */
    private static GoodsActivity open(float step) {
        GoodsItem item = new GoodsItem();
        item.setId(7);
        item.setName("Pear");
        item.setUnit("kg");
        item.setPrice(4f);
        item.setStep(step);
        item.setDescription("Sweet pears");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsActivity.startGoodsActivity(caller, item);
        // The test takes the intent startGoodsActivity started rather than building its own, so
        // the screen gets the item as the app would pass it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsTheItemAndItsPlusMinusAndCheckoutWork() {
        GoodsActivity activity = open(0.5f);
        View screen = activity.getWindow().getDecorView();
        DbHelper helper = new DbHelper(activity);
        assertEquals("Pear", Screen.text(screen, R.id.goods_name));
        assertEquals("4.00/kg", Screen.text(screen, R.id.goods_price));
        assertEquals("Sweet pears", Screen.text(screen, R.id.goods_desc));
        // With nothing in the cart, the minus button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.minus).getVisibility());

        screen.findViewById(R.id.add).performClick();
        screen.findViewById(R.id.add).performClick();
        // Two presses of step 0.5 give 1.0. Price 4 × 1.0 = 4 is the total, and one line shows
        // badge 1.
        assertEquals(1f, helper.getOrderQuantity(7), 0f);
        assertEquals("1.0 kg", Screen.text(screen, R.id.quantity));
        assertEquals(activity.getString(R.string.total_price, 4f), Screen.total(activity));
        assertEquals("1", Screen.badge(activity));

        screen.findViewById(R.id.minus).performClick();
        assertEquals(0.5f, helper.getOrderQuantity(7), 0f);
        // From 0.5, one more minus reaches zero: the line is removed, minus hides again and the
        // badge disappears.
        screen.findViewById(R.id.minus).performClick();
        assertTrue(helper.getOrder().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.minus).getVisibility());
        assertEquals("", Screen.badge(activity));

        screen.findViewById(R.id.add).performClick();
        // Checkout starts ConfirmActivity and finishes this screen.
        screen.findViewById(R.id.confirm_goods).performClick();
        assertEquals(ConfirmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minusCountsATenthStepBackToNoLine() {
        GoodsActivity activity = open(0.1f);
        View screen = activity.getWindow().getDecorView();
        // Five presses of 0.1 make 0.5, and four minus presses bring it back to 0.1, shown with
        // one decimal as "0.1 kg".
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.add).performClick();
        }
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.minus).performClick();
        }
        assertEquals("0.1 kg", Screen.text(screen, R.id.quantity));
        // The fifth minus must remove the line entirely and hide the minus button.
        screen.findViewById(R.id.minus).performClick();
        assertTrue(new DbHelper(activity).getOrder().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.minus).getVisibility());
    }
}
