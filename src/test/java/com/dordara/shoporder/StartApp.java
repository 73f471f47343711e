/*
 * A manual Robolectric run that starts the app's launcher activity, waits for the first page of
 * goods, and prints each goods row and the cart bar to standard output. The server comes from the
 * shoporder.server property, the same one Constants reads. Each early return prints why the run
 * stopped: no network panel, or no page within Screen.SECONDS.
 */
package com.dordara.shoporder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the launcher would, against the server that the
 * setting shoporder.server names, and prints what the goods list shows once its first page has
 * come. Kept out of the test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        // Asks the package manager for the activity the manifest marks as launcher, so the run
        // starts where tapping the app icon would. The call returns null if no launcher is
        // declared.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName()
                + ", server " + System.getProperty("shoporder.server"));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume before the screen is
        // inspected.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View bottom = activity.findViewById(R.id.bottom);
        // A visible not-connected panel ends the run at once instead of waiting out the full
        // timeout.
        if (activity.findViewById(R.id.unconnected_layout).getVisibility() == View.VISIBLE) {
            System.out.println("The screen shows the not-connected panel: no network");
            return;
        }
        // The bottom view turning visible is taken as the sign that a page arrived. Screen.until
        // keeps draining the main looper, where the HTTP callbacks land, for up to Screen.SECONDS.
        if (!Screen.until(() -> bottom.getVisibility() == View.VISIBLE)) {
            System.out.println("No page came within " + Screen.SECONDS + " s: is the stub running at that address?");
            return;
        }
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.item_list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only view type 0 rows are read for the goods name, price and quantity views; rows of
            // other types are skipped.
            if (adapter.getItemViewType(i) == 0) {
                View row = adapter.getView(i, null, list);
                System.out.println(Screen.text(row, R.id.goods_name) + "  " + Screen.text(row, R.id.goods_price)
                        + "  " + Screen.text(row, R.id.goods_quantity));
            }
        }
        // Screen.badge returns an empty string while the badge is hidden, and the run prints that
        // as "none".
        String badge = Screen.badge(activity);
        System.out.println("Cart bar: " + Screen.total(activity) + ", badge " + (badge.isEmpty() ? "none" : badge));
    }
}
