/*
 * Robolectric tests of the withdrawal list. An ordinary user sees only their own requests and no
 * pay button. The admin sees everyone's requests, pays them in order and cancels one the user's
 * points no longer cover. Requests are made through the wallet by requestWithdrawal, which relies
 * on whoever signed up last being the signed-in user. The admin signs in through the splash and
 * login screens.
 */
package com.galsalin.cash.rewards;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalin.cash.rewards.activities.LoginActivity;
import com.galsalin.cash.rewards.activities.Main2Activity;
import com.galsalin.cash.rewards.activities.MyWithdrawals;
import com.galsalin.cash.rewards.activities.SplashScreen;
import com.galsalin.cash.rewards.activities.WalletActivity;
import com.galsalin.cash.rewards.other.Const;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class WithdrawalsTest extends AppTestBase {

    @Test
    public void usersSeeOnlyTheirOwnWithdrawals() throws Exception {
        // The first user has made no requests, so the list screen shows txt1.
        signUp("carol", "+919876543212", "secret3");
        select(start(Main2Activity.class), R.id.my_withdrawls);
        MyWithdrawals none = start(MyWithdrawals.class, assertStarted(MyWithdrawals.class));
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt1).getVisibility());

        // Two more users each make one request; ann signs up last, so only her row may appear.
        requestWithdrawal(signUp("bob", "+919876543211", "secret2"));
        requestWithdrawal(signUp("ann", "+919876543210", "secret1"));
        ListView list = start(MyWithdrawals.class).findViewById(R.id.lv1);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("ann", text(row, R.id.tv1));
        // The 600 points requested show as 30.0 INR, at 20 points per rupee.
        assertEquals("30.0 INR", text(row, R.id.tv2));
        assertEquals("pending", text(row, R.id.tv3));
        // bt1, which pays a request in the admin test below, is hidden for a user who is not the
        // admin.
        assertEquals(View.GONE, row.findViewById(R.id.bt1).getVisibility());
    }

    @Test
    public void adminPaysWhileThePointsLast() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        requestWithdrawal(id);
        requestWithdrawal(id);
        List<String> requests = new ArrayList<>();
        // The request ids are collected in the order the stored map lists them, and the test
        // expects the list rows in that same order, so row 0 is requests.get(0).
        for (Object key : ((Map<?, ?>) value(Const.with_tbl)).keySet()) requests.add((String) key);
        logInAsAdmin();

        ListView list = start(MyWithdrawals.class).findViewById(R.id.lv1);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("ann", text(first, R.id.tv1));
        // Paying the first 30.0 INR uses all 600 points (30 * 20), leaving "0.0". It marks the
        // request completed and stores payment_succ as its message.
        click(first.findViewById(R.id.bt1));
        assertEquals("0.0", value(Const.user_tbl, id, "points"));
        assertEquals("completed", value(Const.with_tbl, requests.get(0), "status"));
        assertEquals(app.getString(R.string.payment_succ), value(Const.with_tbl, requests.get(0), "message"));

        // The list is opened again to see the new status, and the paid row no longer has a pay
        // button.
        list = start(MyWithdrawals.class).findViewById(R.id.lv1);
        assertEquals("completed", text(row(list, 0), R.id.tv3));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.bt1).getVisibility());
        // The second request meets a balance of 0.0, so it is canceled with insuficient_balance
        // and the points stay at 0.0.
        click(row(list, 1).findViewById(R.id.bt1));
        assertEquals("canceled", value(Const.with_tbl, requests.get(1), "status"));
        assertEquals(app.getString(R.string.insuficient_balance), value(Const.with_tbl, requests.get(1), "message"));
        assertEquals("0.0", value(Const.user_tbl, id, "points"));
        // Only the seeded admin and the one signed-up user exist, so neither payment wrote points
        // under some other user key.
        assertEquals("the admin and ann, nothing else", 2, ((Map<?, ?>) value(Const.user_tbl)).size());
    }

    /** The signed-in user, given 600 points, asks for all of them (30 INR) to the registered number. */
    private static void requestWithdrawal(String id) {
        // Each call resets the balance to 600 points, so two requests from one user both pass the
        // wallet's minimum.
        ref(Const.user_tbl, id, "points").setValue("600.0");
        WalletActivity wallet = start(WalletActivity.class);
        click(wallet.findViewById(R.id.bt1));
        Dialog request = dialog();
        ((CheckBox) request.findViewById(R.id.chk1)).setChecked(true);
        click(request.findViewById(R.id.bt1));
    }

    /**
     * Starting the splash screen first seeds the admin account, which the login then signs into;
     * reaching Main2Activity confirms the sign-in.
     */
    private void logInAsAdmin() {
        start(SplashScreen.class);
        LoginActivity login = start(LoginActivity.class);
        type(login.findViewById(R.id.et1), "Admin");
        type(login.findViewById(R.id.et2), "ADMIN_PASSWORD_PLACEHOLDER");
        click(login.findViewById(R.id.bt1));
        assertStarted(Main2Activity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
