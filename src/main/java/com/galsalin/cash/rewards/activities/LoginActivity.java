/*
 * Signs a user in by querying the Firebase Realtime Database user table for records whose
 * user_name equals the typed name, then comparing each record's stored password with the typed
 * one. On a match it caches the user's profile as a JSON string in shared preferences and opens
 * Main2Activity. SignInNow checks the fields and connectivity before LoginNow runs the query. One
 * progress dialog covers the network wait and is dismissed on the success, mismatch, error and
 * cancel paths. Back navigation and the sign-up and forgot actions each start another activity and
 * finish this one, so the login screen is not left on the back stack.
 */
package com.galsalin.cash.rewards.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.User;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.galsalin.cash.rewards.other.Validations;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private RelativeLayout r1, r2;
    private ImageView imv1, logo;
    private EditText et1, et2;
    private Button bt1;
    private TextView tv1, txt1, txt2, txt3, txt4;

    /**
     * Kept as a field so the anonymous listener can pass itself to removeEventListener from inside
     * its own callbacks.
     */
    private ValueEventListener listener, listener1;
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, because findViewById only finds views in the inflated layout.
        setContentView(R.layout.login_activity);
        initUI();
    }

    private void initUI() {
        tv1 = findViewById(R.id.tv1);
        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);

        imv1 = findViewById(R.id.imv1);
        logo = findViewById(R.id.logo);

        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        txt4 = findViewById(R.id.txt4);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        bt1 = findViewById(R.id.bt1);

        FontConfig.setBodyFontBold(this, tv1);
        FontConfig.setBodyFont(this, txt1);
        FontConfig.setBodyFont(this, txt2);
        FontConfig.setBodyFont(this, txt3);
        FontConfig.setBodyFont(this, txt4);
        FontConfig.setBodyFont(this, et1);
        FontConfig.setBodyFont(this, et2);

        FontConfig.setBodyFontBold(this, bt1);
        // The dialog is built once here and reused by every login attempt.
        initPD();
    }

    private void initPD() {
        pd = new ProgressDialog(this);
        // Not cancellable, so the user cannot dismiss it and resubmit while a query is still
        // pending.
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.loading));
    }

    @Override
    public void onBackPressed() {
        // Back goes to SplashScreen, and finish removes this screen instead of returning to
        // whatever was below it.
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        startActivity(intent);
        finish();
    }

    public void SignInNow(View view) {
        // The checks are nested: the password is checked only if the username passes, and
        // connectivity only if both pass. Any failure stops before a query is sent.
        if (Validations.valEdit(LoginActivity.this, et1, getString(R.string.username))) {
            if (Validations.valEdit(LoginActivity.this, et2, getString(R.string.password))) {
                if (Const.isOnline(LoginActivity.this)) {
                    LoginNow();
                }
            }
        }
    }

    private void LoginNow() {
        try {
            System.out.println("login----------------" + et1.getText().toString());
            // Points at the whole user table; LoginNow narrows it below to a user_name query.
            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            pd.show();
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Unregistering on the first callback makes the listener one-shot. Later edits
                    // to the matched records therefore cannot rerun the login and start
                    // Main2Activity again.
                    mDatabase.removeEventListener(listener);
                    System.out.println("login----------------" + dataSnapshot.getKey());

                    // The equalTo query returns a parent snapshot whose children are the matching
                    // records. A null value means no user has that name.
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            try {
                                // Maps the child's fields onto User. A failure here or a null
                                // password throws into the catch below, which reports the login as
                                // failed.
                                User user1 = dsp.getValue(User.class);
                                if (user1.getPassword().equals(et2.getText().toString())) {
                                    // Main2Activity.loadData later reads these same Const keys
                                    // back from the saved string.
                                    JSONObject ldata = new JSONObject();
                                    ldata.put(Const.user_id, user1.getUser_id());
                                    ldata.put(Const.user_name, user1.getUser_name());
                                    ldata.put(Const.user_email, user1.getEmail());
                                    ldata.put(Const.user_image, user1.getImage());
                                    ldata.put(Const.user_mob, user1.getMobile_number());
                                    ldata.put(Const.user_password, user1.getPassword());
                                    ldata.put(Const.user_type, user1.getUserType());

                                    // ldata + "" stores the JSONObject's text form, which
                                    // Main2Activity parses back with new JSONObject.
                                    new MySharedPref().saveData(getApplicationContext(), Const.ldata, ldata + "");
                                    mDatabase.child(user1.getUser_id()).setValue(user1);

                                    pd.dismiss();
                                    Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                                    startActivity(intent);
                                    // Finishing means back from the main screen does not return to
                                    // the login form.
                                    finish();
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getApplicationContext(), getString(R.string.login_unsucc), 6).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.login_unsucc), 6).show();
                            }
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.login_unsucc), 6).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase.removeEventListener(listener);
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.login_unsucc), 6).show();
                }
            };
            // Matching is an exact string match on user_name against the typed text. The first
            // callback delivers the current matching set.
            mDatabase.orderByChild("user_name").equalTo(et1.getText().toString()).addValueEventListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.login_unsucc), 6).show();
        } catch (Error e) {
            e.printStackTrace();
            pd.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.login_unsucc), 6).show();
        }
    }

    public void SignUpNow(View view) {
        Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
        startActivity(intent);
        // Finishing here is consistent with the other exits from this screen.
        finish();
    }

    public void ForgotNow(View view) {
        Intent intent = new Intent(getApplicationContext(), ForgotActivity.class);
        startActivity(intent);
        finish();
    }
}
