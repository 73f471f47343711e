package com.dordara.shoporder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** What the tests read off a screen, and a wait for the app's HTTP callbacks on the main looper. */
public class Screen {
    public static final int SECONDS = 10;

    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + SECONDS * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The cart bar's total. */
    public static String total(Activity activity) {
        return text(activity.findViewById(R.id.shopping_cart), R.id.total_price);
    }

    /** The cart badge's count, or "" while it is hidden. */
    public static String badge(Activity activity) {
        TextView badge = (TextView) ((ViewGroup) activity.findViewById(R.id.cart).getParent()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The shown row of a list whose view id holds text. */
    public static View row(ViewGroup list, int id, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(id) != null && text.equals(text(child, id))) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
