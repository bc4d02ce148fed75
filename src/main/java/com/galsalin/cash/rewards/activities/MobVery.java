/*
 * Reuses the ForgotActivity code flow for sign-up: once a code is accepted, the number is saved
 * under Const.mob_details and the screen closes, and back also just closes it.
 */
package com.galsalin.cash.rewards.activities;

import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.MySharedPref;

public class MobVery extends ForgotActivity {

    // the code is accepted: hand the verified number (dial code + number) back to sign-up
    @Override
    protected void checkFrb(String mobile) {
        new MySharedPref().saveData(getApplicationContext(), Const.mob_details, mobile);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
