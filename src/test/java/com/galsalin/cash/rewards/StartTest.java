/*
 * Checks the splash screen. Starting it seeds the admin account without duplicates; it waits for
 * Next when no session is saved, and it goes straight to the home screen when one is.
 */
package com.galsalin.cash.rewards;

import com.galsalin.cash.rewards.activities.LoginActivity;
import com.galsalin.cash.rewards.activities.Main2Activity;
import com.galsalin.cash.rewards.activities.SplashScreen;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.MySharedPref;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartTest extends AppTestBase {

    @Test
    public void startSeedsOneAdminAndNextOpensLogIn() {
        // The splash screen is started twice, so the count below proves that a second start adds
        // no second admin.
        start(SplashScreen.class);
        SplashScreen splash = start(SplashScreen.class);

        int admins = 0;
        for (Object user : ((Map<?, ?>) value(Const.user_tbl)).values()) {
            if ("admin".equals(((Map<?, ?>) user).get("userType"))) admins++;
        }
        assertEquals(1, admins);
        assertNull("no session, the splash screen stays", nextStarted());

        click(splash.findViewById(R.id.next));
        assertStarted(LoginActivity.class);
    }

    @Test
    public void savedSessionOpensHome() {
        // A saved login JSON holding a user_id is enough for the splash screen to open
        // Main2Activity.
        new MySharedPref().saveData(app, Const.ldata, "{\"user_id\":\"u1\"}");
        start(SplashScreen.class);
        assertStarted(Main2Activity.class);
    }
}
