/*
 * Helpers that let tests drive screens as a user would and then wait. Every action that may post
 * work ends with idle(), so database listeners, dialogs and toasts have answered before the test
 * asserts. Dialogs, toasts and started activities are read from Robolectric's shadows, which keep
 * the latest dialog and toast and a queue of starts. Database values are read back through a
 * one-shot listener, as the app reads them.
 */
package com.galsalin.cash.rewards;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsalin.cash.rewards.activities.Main2Activity;
import com.galsalin.cash.rewards.activities.SignUpActivity;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps that the screen tests share: starting screens, typing, clicking, reading the database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The application Robolectric creates for each test; nextStarted and session read from it.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    protected static void idle() {
        // Runs the main looper's due tasks so callbacks posted by clicks and listeners happen
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // An empty intent carries no extras; screens that read extras need the two-argument form.
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and visible; idle then lets posted work
        // finish.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Sets the text directly, with no key events or focus change; a view that is not a TextView
     * throws ClassCastException.
     */
    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    protected static void click(View view) {
        // performClick calls the click listener synchronously, and idle then runs anything it
        // posted.
        view.performClick();
        idle();
    }

    /** Clicks the view that shows the text, as a user does. */
    protected static void clickOn(Activity screen, int text) {
        // Needs an exact whole-text match, so a difference in case or spacing finds nothing.
        View view = find(screen.getWindow().getDecorView(), screen.getString(text));
        assertNotNull("nothing shows " + screen.getString(text), view);
        click(view);
    }

    private static View find(View view, String text) {
        // Depth first: a matching view is returned before its children and the first match in
        // child order wins; hidden views are searched too.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row the list's adapter makes for position, once the listeners it added have answered. */
    protected static View row(AdapterView<?> list, int position) {
        // Asks for a fresh row with no convertView, then idles so listeners the row started can
        // fill it before it is inspected.
        View row = list.getAdapter().getView(position, null, list);
        idle();
        return row;
    }

    /** Selects an item of the home screen's drawer. */
    protected static void select(Main2Activity home, int item) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // Runs the item's action as if it were tapped, whether or not the drawer is open.
        navigation.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    protected static Dialog dialog() {
        // Newest dialog shown in this test, whether or not it is still showing.
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted() {
        // Removes the next recorded start from the queue, so each start is returned once; null
        // when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent assertStarted(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        assertNotNull("nothing started", intent);
        // Compares class names, so a start of any other screen fails the test.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static DatabaseReference ref(String... path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // Adds one child per segment; e.g. ref(Const.user_tbl, id, "points") reaches the user
        // table, then the id, then points.
        for (String name : path) ref = ref.child(name);
        return ref;
    }

    /** The value stored at path, read as the app reads it. */
    protected static Object value(String... path) {
        // A one-element array lets the anonymous listener hand its result out.
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // idle lets the listener run before the array is read; a missing path or a cancelled read
        // leaves null.
        idle();
        return value[0];
    }

    protected JSONObject session() throws Exception {
        // Parses the JSON of the logged-in user saved under Const.ldata, and throws JSONException
        // when nothing valid is stored.
        return new JSONObject(new MySharedPref().getData(app, Const.ldata, ""));
    }

    /** Signs up on the sign-up screen; the new user is signed in. Returns the user's id. */
    protected String signUp(String name, String mobile, String password) throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp.findViewById(R.id.et1), name);
        type(signUp.findViewById(R.id.et2), name + "@mail.example");
        type(signUp.findViewById(R.id.et3), mobile);
        type(signUp.findViewById(R.id.et4), password);
        click(signUp.findViewById(R.id.bt1));
        // Consumes the home start, so later nextStarted calls see only what the test does next.
        assertStarted(Main2Activity.class);
        return session().getString(Const.user_id);
    }
}
