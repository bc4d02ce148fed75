/*
 * Robolectric tests for sign-up, log-in, mobile verification and password reset, driven through
 * real screens with the AppTestBase helpers and checked against database values, the stored
 * session and toasts. A code is requested by typing a mobile on a ForgotActivity screen. The code
 * is then read back from the PhoneAuthProvider log tag and typed one digit per box of the code
 * dialog. Most tests first sign up, then act, then read the results back.
 */
package com.galsalin.cash.rewards;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galsalin.cash.rewards.activities.ForgotActivity;
import com.galsalin.cash.rewards.activities.LoginActivity;
import com.galsalin.cash.rewards.activities.Main2Activity;
import com.galsalin.cash.rewards.activities.MobVery;
import com.galsalin.cash.rewards.activities.SignUpActivity;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    /**
     * The six single-digit boxes of the code dialog, in the order the code's digits fill them;
     * enterCode and the SMS test both index them by position.
     */
    private static final int[] CODE_BOXES = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};

    @Test
    public void signUpStoresTheUserAndOpensHome() throws Exception {
        // The mobile is stored as typed, including the +91 prefix, and the points as the text
        // "0.0".
        String id = signUp("ann", "+919876543210", "secret1");

        assertEquals("ann", value(Const.user_tbl, id, "user_name"));
        assertEquals("+919876543210", value(Const.user_tbl, id, "mobile_number"));
        assertEquals("0.0", value(Const.user_tbl, id, "points"));
        assertEquals("user", value(Const.user_tbl, id, "userType"));
        // The type saved in the session must agree with the stored record.
        assertEquals("user", session().getString(Const.user_type));
    }

    @Test
    public void logInNeedsTheSamePassword() throws Exception {
        signUp("ann", "+919876543210", "secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login.findViewById(R.id.et1), "ann");
        type(login.findViewById(R.id.et2), "secret2");
        click(login.findViewById(R.id.bt1));
        // A wrong password starts no screen and only shows login_unsucc.
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.login_unsucc), toast());

        // The same screen accepts a retry with only the password changed.
        type(login.findViewById(R.id.et2), "secret1");
        click(login.findViewById(R.id.bt1));
        assertStarted(Main2Activity.class);
    }

    @Test
    public void validationsRefuseBadInput() {
        LoginActivity login = start(LoginActivity.class);
        // Whitespace-only input counts as empty, so the check fires before any lookup.
        type(login.findViewById(R.id.et1), "  ");
        click(login.findViewById(R.id.bt1));
        assertEquals("Please enter User name", ((EditText) login.findViewById(R.id.et1)).getError().toString());
        assertNull(nextStarted());

        ForgotActivity forgot = start(ForgotActivity.class);
        EditText mobile = forgot.findViewById(R.id.mobile_et);
        // Nine digits fail the ten-digit rule before any code is requested, so no dialog exists
        // yet.
        type(mobile, "987654321");
        click(forgot.findViewById(R.id.bt1));
        assertEquals("Mobile number must have 10 digits", mobile.getError().toString());
        assertNull("no code is sent", dialog());
    }

    @Test
    public void signUpWithAVerifiedMobile() throws Exception {
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        View mobile = signUp.get().findViewById(R.id.et3);
        // Sends a raw down-up touch pair to the mobile field, as a finger does, at the origin.
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent verify = assertStarted(MobVery.class);
        assertNull("one tap opens one screen", nextStarted());
        // The started intent is replayed so MobVery gets the same extras sign-up gave it.
        MobVery mobVery = start(MobVery.class, verify);

        // Ten digits are typed and the saved value is "+919876543210", so the screen adds the dial
        // code.
        enterCode(requestCode(mobVery, "9876543210"), sentCode());
        assertTrue(mobVery.isFinishing());
        assertEquals("+919876543210", new MySharedPref().getData(app, Const.mob_details, ""));

        // The verified number is expected in et3 only after sign-up passes through pause and
        // resume.
        signUp.pause().resume();
        assertEquals("+919876543210", ((EditText) signUp.get().findViewById(R.id.et3)).getText().toString());
        type(signUp.get().findViewById(R.id.et1), "ann");
        type(signUp.get().findViewById(R.id.et2), "ann@mail.example");
        type(signUp.get().findViewById(R.id.et4), "secret1");
        click(signUp.get().findViewById(R.id.bt1));
        assertStarted(Main2Activity.class);
        // The mobile is read through the session's user_id, so it checks the account just made.
        assertEquals("+919876543210", value(Const.user_tbl, session().getString(Const.user_id), "mobile_number"));
    }

    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        // Reaches the forgot screen through the text showing forgot_password, then starts it from
        // the recorded intent.
        clickOn(start(LoginActivity.class), R.string.forgot_password);
        ForgotActivity forgot = start(ForgotActivity.class, assertStarted(ForgotActivity.class));
        Dialog codeDialog = requestCode(forgot, "9876543210");
        enterCode(codeDialog, sentCode());
        Dialog passDialog = dialog();
        // A right code opens a second, different dialog that asks for the new password.
        assertNotSame(codeDialog, passDialog);

        EditText password = passDialog.findViewById(R.id.input_password);
        // Five characters fail the six-character minimum before the two fields are compared.
        type(password, "12345");
        type(passDialog.findViewById(R.id.input_new_password), "12345");
        click(passDialog.findViewById(R.id.bt1));
        assertEquals("Password must have at least 6 characters", password.getError().toString());

        type(password, "newpass1");
        // Two different passwords of valid length show pass_same_error and leave the stored
        // password as it was.
        type(passDialog.findViewById(R.id.input_new_password), "newpass2");
        click(passDialog.findViewById(R.id.bt1));
        assertEquals(app.getString(R.string.pass_same_error), toast());
        assertEquals("secret1", value(Const.user_tbl, id, "password"));

        type(passDialog.findViewById(R.id.input_new_password), "newpass1");
        click(passDialog.findViewById(R.id.bt1));
        assertEquals("newpass1", value(Const.user_tbl, id, "password"));
        assertEquals(app.getString(R.string.pass_ch_succ), toast());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        signUp("ann", "+919876543210", "secret1");
        ForgotActivity forgot = start(ForgotActivity.class);
        Dialog codeDialog = requestCode(forgot, "9876543210");
        String code = sentCode();
        // Changes only the first digit, to 0 if it was 9 and to 9 otherwise, so the wrong code
        // always differs and still has six digits; e.g. 123456 becomes 923456.
        enterCode(codeDialog, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));

        assertEquals(app.getString(R.string.verification_field), toast());
        // The code dialog stays up for another try, and the latest dialog has no password field.
        assertTrue(codeDialog.isShowing());
        assertNull("no new password is asked", dialog().findViewById(R.id.input_password));
    }

    @Test
    public void smsFillsTheCodeBoxes() throws Exception {
        ForgotActivity forgot = start(ForgotActivity.class);
        Dialog codeDialog = requestCode(forgot, "9876543210");

        // an SMS-DELIVER from +919876543210: no SMSC, sender, protocol 0, 7-bit text, time stamp, then the text
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 12, (byte) 0x91, 0x19, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0, 0, 0x62, 0x21, 0x61, 0, 0, 0, 0}, 0, 19);
        // The text is packed as GSM 7-bit and appended right after the header bytes.
        byte[] text = GsmAlphabet.stringToGsm7BitPacked("123456 is your verification code");
        pdu.write(text, 0, text.length);
        // Sent as the platform's SMS_RECEIVED broadcast with a 3gpp pdus array, the form that
        // getMessagesFromIntent parses.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Runs the queued main-looper work so the receivers finish before the boxes are read.
        idle();

        // The code 123456 in the text lands one digit per box, so box i holds i + 1.
        for (int i = 0; i < CODE_BOXES.length; i++) {
            assertEquals(String.valueOf(i + 1), ((EditText) codeDialog.findViewById(CODE_BOXES[i])).getText().toString());
        }
    }

    /**
     * Returns the newest dialog, which is the code dialog only if the mobile passed validation.
     */
    private static Dialog requestCode(ForgotActivity screen, String mobile) {
        type(screen.findViewById(R.id.mobile_et), mobile);
        click(screen.findViewById(R.id.bt1));
        return dialog();
    }

    /** The code the sign-in stand-in "sent by SMS", from the log. */
    private static String sentCode() {
        // Takes the last message under the tag, so a test that requests twice gets the newest
        // code; with no message, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // Fails unless six digits come right before the phrase.
        Matcher matcher = Pattern.compile("(\\d{6}) is your verification code").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private static void enterCode(Dialog codeDialog, String code) {
        for (int i = 0; i < CODE_BOXES.length; i++) {
            // Types one character per box; a code shorter than six characters makes substring
            // throw.
            type(codeDialog.findViewById(CODE_BOXES[i]), code.substring(i, i + 1));
        }
        // login_bt submits only after all six boxes are filled.
        click(codeDialog.findViewById(R.id.login_bt));
    }
}
