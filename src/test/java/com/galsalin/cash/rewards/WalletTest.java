/*
 * Robolectric tests of earning and spending points. Watching the twenty ads of the first home-grid
 * task pays its reward once, and the wallet then shows the balance and history. A withdrawal needs
 * enough points and a payout number, either the registered one or a typed one. Points are stored
 * as strings such as "100.0", and each test sets them directly before opening screens.
 */
package com.galsalin.cash.rewards;

import android.app.Dialog;
import android.widget.GridView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalin.cash.rewards.activities.Main2Activity;
import com.galsalin.cash.rewards.activities.MyAddActivity;
import com.galsalin.cash.rewards.activities.WalletActivity;
import com.galsalin.cash.rewards.other.Const;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTestBase {

    @Test
    public void twentyAdsAddThePointsAndTheWalletShowsThem() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        // A starting balance of 100.0 makes the reward visible as a difference: 105.0 after the
        // task means it paid 5.0.
        ref(Const.user_tbl, id, "points").setValue("100.0");
        Main2Activity home = start(Main2Activity.class);
        GridView grid = home.findViewById(R.id.gv1);
        grid.performItemClick(null, 0, 0);
        MyAddActivity ads = start(MyAddActivity.class, assertStarted(MyAddActivity.class));
        TextView watched = ads.findViewById(R.id.txt1);
        Button next = ads.findViewById(R.id.bt1);
        // The counter starts on the first ad.
        assertEquals("1 / 20", watched.getText().toString());

        // There are nineteen clicks in all. The points must still be 100.0 before each of them,
        // and the screen must be finishing after the last.
        for (int shown = 1; shown < 20; shown++) {
            assertEquals("no points added before the last ad", "100.0", value(Const.user_tbl, id, "points"));
            // ends the 10-second countdown the way the screen checks it: the button reads click_here again
            next.setText(R.string.click_here);
            click(next);
        }
        assertTrue(ads.isFinishing());
        assertEquals("105.0", value(Const.user_tbl, id, "points"));
        // donePoints goes to "1", and grid row 0 then shows tv3.
        assertEquals("1", value(Const.user_tbl, id, "donePoints"));
        assertEquals("the home grid marks the task done", View.VISIBLE, row(grid, 0).findViewById(R.id.tv3).getVisibility());
        // The task's reward in points_tbl is changed after it was completed, and idle lets the
        // posted listener calls run. The balance must stay 105.0, so a later change to addPoints
        // never pays a finished task again.
        ref(Const.points_tbl, Const.addPoints).setValue("7.0");
        idle();
        assertEquals("a finished task pays once", "105.0", value(Const.user_tbl, id, "points"));

        clickOn(home, R.string.wallet);
        WalletActivity wallet = start(WalletActivity.class, assertStarted(WalletActivity.class));
        // The balance is shown with the " Points" suffix. The single history row holds the 5.0 the
        // task paid, not the 105.0 balance.
        assertEquals("105.0 Points", ((TextView) wallet.findViewById(R.id.txt2)).getText().toString());
        ListView history = wallet.findViewById(R.id.lv1);
        assertEquals(1, history.getAdapter().getCount());
        TextView points = row(history, 0).findViewById(R.id.tv2);
        assertEquals("the history row holds what the task paid", "5.0 Points", points.getText().toString());
    }

    @Test
    public void withdrawalGoesToTheRegisteredOrAnotherNumber() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        // Both requests below draw on this balance, and each is stored with amount "30.0": 600 /
        // 30 = 20 points per rupee.
        ref(Const.user_tbl, id, "points").setValue("600.0");
        WalletActivity wallet = start(WalletActivity.class);

        Dialog registered = withdraw(wallet);
        ((CheckBox) registered.findViewById(R.id.chk1)).setChecked(true);
        click(registered.findViewById(R.id.bt1));
        assertEquals(app.getString(R.string.with_req_submitted), toast());

        Dialog other = withdraw(wallet);
        EditText mobile = other.findViewById(R.id.mobile_et);
        // With chk1 left unchecked the mobile field is required, so a first click with it empty
        // must only set its error.
        click(other.findViewById(R.id.bt1));
        assertEquals("Please enter Mobile number", mobile.getError().toString());
        // A bare ten-digit number is stored with the +91 prefix, as the second expected number
        // shows.
        type(mobile, "9123456780");
        click(other.findViewById(R.id.bt1));

        Map<?, ?> requests = (Map<?, ?>) value(Const.with_tbl);
        assertEquals(2, requests.size());
        String[] numbers = {"+919876543210", "+919123456780"};
        int i = 0;
        // The loop expects the two requests in the order they were made.
        for (Object request : requests.values()) {
            Map<?, ?> withdrawal = (Map<?, ?>) request;
            assertEquals(id, withdrawal.get("userId"));
            assertEquals("30.0", withdrawal.get("amount"));
            assertEquals("pending", withdrawal.get("status"));
            assertEquals(numbers[i++], withdrawal.get("paytmNumber"));
        }
    }

    @Test
    public void withdrawalNeedsPointsWorthTwentyRupees() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        // With no points at all the wallet toasts no_points. With 399.0, one short of 20 rupees *
        // 20 points = 400, it toasts min_withd_amt_msg instead.
        ref(Const.user_tbl, id, "points").removeValue();
        click(start(WalletActivity.class).findViewById(R.id.bt1));
        assertEquals(app.getString(R.string.no_points), toast());

        ref(Const.user_tbl, id, "points").setValue("399.0");
        click(start(WalletActivity.class).findViewById(R.id.bt1));
        assertEquals(app.getString(R.string.min_withd_amt_msg), toast());
        // The latest dialog must lack chk1, the withdrawal dialog's checkbox.
        assertNull("no withdrawal dialog", dialog().findViewById(R.id.chk1));
    }

    /**
     * Clicks the wallet's withdraw button and returns the dialog it opened; the caller must have
     * given enough points for that dialog to appear.
     */
    private static Dialog withdraw(WalletActivity wallet) {
        click(wallet.findViewById(R.id.bt1));
        return dialog();
    }
}
