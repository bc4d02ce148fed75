/*
 * Robolectric tests of the home screen: the task grid, the daily reset, referral codes, rating,
 * log-out and the drawer. Each test signs a user up first, which stores that user's session. It
 * may then change database values through ref(...) before starting Main2Activity, so the screen
 * loads them. Results are read back through value(...), toasts and started intents. Referral codes
 * come from the text the invite shares, so invite must run before that code is entered.
 */
package com.galsalin.cash.rewards;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;

import com.galsalin.cash.rewards.activities.LoginActivity;
import com.galsalin.cash.rewards.activities.Main2Activity;
import com.galsalin.cash.rewards.activities.MyAddActivity;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.MySharedPref;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    @Test
    public void homeSeedsPointsAndOpensTheFirstTask() throws Exception {
        signUp("ann", "+919876543210", "secret1");
        Main2Activity home = start(Main2Activity.class);

        // After home starts, the Points table holds addPoints "5.0" and refPoints "10.0" as text.
        assertEquals("5.0", value(Const.points_tbl, Const.addPoints));
        assertEquals("10.0", value(Const.points_tbl, Const.refPoints));
        GridView grid = home.findViewById(R.id.gv1);
        // Ten tasks, numbered from 1, so position 0 opens curr_item "1".
        assertEquals(10, grid.getAdapter().getCount());
        clickTask(grid, 0);
        assertEquals("1", assertStarted(MyAddActivity.class).getStringExtra(Const.curr_item));
    }

    @Test
    public void homeLoadsWithoutTheUserRecord() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        ref(Const.user_tbl, id).removeValue();
        start(Main2Activity.class);
        assertFalse("the loading dialog goes", dialog().isShowing());
    }

    @Test
    public void tasksGoInOrderAndDoneOnesAreMarked() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        // donePoints is a comma list of task numbers; "1" marks only the first task done.
        ref(Const.user_tbl, id, "donePoints").setValue("1");
        GridView grid = start(Main2Activity.class).findViewById(R.id.gv1);

        // A done task only toasts done_msg, a skip to position 2 toasts com_prev_tsk_first and
        // starts nothing, and the next undone task, position 1, opens as item "2".
        clickTask(grid, 0);
        assertEquals(app.getString(R.string.done_msg), toast());
        clickTask(grid, 2);
        assertEquals(app.getString(R.string.com_prev_tsk_first), toast());
        assertNull(nextStarted());
        clickTask(grid, 1);
        assertEquals("2", assertStarted(MyAddActivity.class).getStringExtra(Const.curr_item));

        // tv3 is the done mark: shown on row 0, gone on row 1.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.tv3).getVisibility());
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.tv3).getVisibility());

        // Rechecks with "10": only task 10 is marked, so row 0 shows no mark and task 1 opens.
        ref(Const.user_tbl, id, "donePoints").setValue("10");
        grid = start(Main2Activity.class).findViewById(R.id.gv1);
        assertEquals("task 10 done is not task 1 done", View.GONE, row(grid, 0).findViewById(R.id.tv3).getVisibility());
        clickTask(grid, 0);
        assertEquals("1", assertStarted(MyAddActivity.class).getStringExtra(Const.curr_item));
    }

    @Test
    public void aNewDayClearsTheDoneTasks() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        // Any stored date other than today triggers the reset when home starts.
        ref(Const.user_tbl, id, "donePoints").setValue("1,2");
        ref(Const.user_tbl, id, "currentDate").setValue("01-01-2000");
        start(Main2Activity.class);

        assertEquals("", value(Const.user_tbl, id, "donePoints"));
        // The stored date becomes today's local date as Const formats it from UTC time.
        assertEquals(Const.getLocalTime(Const.getUtcTime()), value(Const.user_tbl, id, "currentDate"));
    }

    @Test
    public void inviteSavesACodeAndSharesIt() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        String code = invite(start(Main2Activity.class));

        // The code is saved under Const.ref_tbl with its owner's id.
        assertEquals(id, value(Const.ref_tbl, code, "user_id"));
    }

    @Test
    public void referralCodeRewardsItsOwner() throws Exception {
        String owner = signUp("ann", "+919876543210", "secret1");
        String code = invite(start(Main2Activity.class));
        // Signing up bob switches the session to him, so the next home screen enters the code as
        // bob.
        signUp("bob", "+919876543211", "secret2");

        enterReferralCode(start(Main2Activity.class), code);
        // The owner goes from "0.0" to the refPoints value "10.0", and the code is then removed.
        assertEquals("the referral points of the Points table", "10.0", value(Const.user_tbl, owner, "points"));
        assertNull("a code is used once", value(Const.ref_tbl, code));
        // Takes the first entry of the payments table, expected to be the only one.
        Map<?, ?> payment = (Map<?, ?>) ((Map<?, ?>) value(Const.payments_tbl)).values().iterator().next();
        assertEquals(owner, payment.get("userId"));
        assertEquals("10.0", payment.get("points"));
        // Writes a new refPoints after the redemption and idles so any listener fires, then
        // expects no toast.
        ref(Const.points_tbl, Const.refPoints).setValue("20.0");
        idle();
        assertNull("a later change of the referral points redeems nothing", toast());
    }

    @Test
    public void unknownAndOwnReferralCodesAreRefused() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        Main2Activity home = start(Main2Activity.class);
        String code = invite(home);

        // "1" and "12.5" both toast inv_code, and the user's own code toasts ink_refered_by_you;
        // neither changes points or removes the code.
        enterReferralCode(home, "1");
        assertEquals(app.getString(R.string.inv_code), toast());
        enterReferralCode(home, "12.5");
        assertEquals(app.getString(R.string.inv_code), toast());
        enterReferralCode(home, code);
        assertEquals(app.getString(R.string.ink_refered_by_you), toast());
        assertEquals("0.0", value(Const.user_tbl, id, "points"));
        assertEquals(id, value(Const.ref_tbl, code, "user_id"));
    }

    @Test
    public void ratingIsGivenOnce() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        Main2Activity home = start(Main2Activity.class);
        // Setting rating 4 on the dialog's bar stores "4.0" under the user's id with no button
        // press.
        select(home, R.id.rate_us);
        ((RatingBar) dialog().findViewById(R.id.rt1)).setRating(4);
        idle();
        assertEquals("4.0", value(Const.rating_tbl, id));

        Dialog ratingDialog = dialog();
        select(home, R.id.rate_us);
        // A second rate_us only toasts rt_given, and the latest dialog is still the first one, so
        // no new dialog was shown.
        assertEquals(app.getString(R.string.rt_given), toast());
        assertEquals(ratingDialog, dialog());
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        signUp("ann", "+919876543210", "secret1");
        select(start(Main2Activity.class), R.id.logout);

        // The null default makes a removed key fail, so log-out must store the empty string.
        assertEquals("", new MySharedPref().getData(app, Const.ldata, null));
        assertStarted(LoginActivity.class);
    }

    @Test
    public void drawerOpensAndCloses() throws Exception {
        signUp("ann", "+919876543210", "secret1");
        Main2Activity home = start(Main2Activity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

        // Clicks the view showing the menu string, which opens the drawer.
        clickOn(home, R.string.menu);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open closes the drawer and keeps home open.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    private static void clickTask(GridView grid, int position) {
        // A null view calls the grid's item listener directly with that position as both position
        // and id.
        grid.performItemClick(null, position, position);
        idle();
    }

    /** Invites through the drawer; returns the code from the shared text. */
    private String invite(Main2Activity home) {
        select(home, R.id.invite_friends);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Keeps the six digits that follow "Code:"; text without them comes back unchanged.
        return text.replaceAll(".*Code:(\\d{6}).*", "$1");
    }

    private static void enterReferralCode(Main2Activity home, String code) {
        // Opens insert_rcode, then submits the code from that dialog's mobile_et field with bt1.
        select(home, R.id.insert_rcode);
        Dialog codeDialog = dialog();
        type(codeDialog.findViewById(R.id.mobile_et), code);
        click(codeDialog.findViewById(R.id.bt1));
    }

    /** Steps the drawer's slide, which Robolectric doesn't animate by itself. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms, about 1.6 s of slide, each one letting the drawer scroll and the
        // looper run.
        for (int i = 0; i < 100; i++) {
            SystemClock.sleep(16);
            drawer.computeScroll();
            idle();
        }
    }
}
