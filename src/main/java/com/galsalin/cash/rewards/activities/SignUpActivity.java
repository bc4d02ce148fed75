/*
 * Registers a new account and signs the user in at once. The mobile field can't be typed into:
 * touching it opens MobVery, and onResume refills it from the Const.mob_details preference when
 * that screen returns. SignUpNow checks the fields, then Signup builds a User, stores a JSON
 * summary locally under Const.ldata, writes the User to the Firebase user table and opens
 * Main2Activity.
 */
package com.galsalin.cash.rewards.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.User;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.galsalin.cash.rewards.other.Validations;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    private RelativeLayout usernameRow, emailRow;
    private TextView headingText;
    private ProgressDialog progressDialog;
    private EditText mobileEdit, passwordEdit, usernameEdit, emailEdit;
    private ImageView logo, imageView;
    private Button signUpButton;
    private RelativeLayout passwordRow, mobileRow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);
        initUI();
    }

    private void initUI() {
        headingText = findViewById(R.id.tv1);
        usernameRow = findViewById(R.id.r1);
        emailRow = findViewById(R.id.r2);
        mobileRow = findViewById(R.id.r3);
        passwordRow = findViewById(R.id.r4);
        mobileEdit = findViewById(R.id.et3);
        passwordEdit = findViewById(R.id.et4);
        usernameEdit = findViewById(R.id.et1);
        emailEdit = findViewById(R.id.et2);
        imageView = findViewById(R.id.imv1);
        logo = findViewById(R.id.logo);
        signUpButton = findViewById(R.id.bt1);

        FontConfig.setBodyFontBold(this, headingText);
        FontConfig.setBodyFont(this, passwordEdit);
        FontConfig.setBodyFont(this, mobileEdit);
        FontConfig.setBodyFont(this, usernameEdit);
        FontConfig.setBodyFont(this, emailEdit);
        FontConfig.setBodyFontBold(this, signUpButton);

        // Returning true consumes every touch, so the EditText's own touch handling never runs and
        // it can't be edited by hand; checking ACTION_UP starts MobVery once per tap rather than
        // also on down and move events.
        mobileEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    startActivity(new Intent(getApplicationContext(), MobVery.class));
                return true;
            }
        });

        initPD();
    }

    private void initPD() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever MobVery closes, so the field always shows the
        // stored number; with nothing stored, the empty default clears it.
        String mobileDetails = new MySharedPref().getData(getApplicationContext(), Const.mob_details, "");
        mobileEdit.setText(mobileDetails);
    }

    public void SignUpNow(View view) {

        // The && chain short-circuits: fields are checked as username, email, mobile, password,
        // checking stops at the first one valEdit rejects, and Signup runs only when all four
        // pass.
        if (Validations.valEdit(this, usernameEdit, getString(R.string.username)) && Validations.valEdit(this, emailEdit, getString(R.string.email)) &&
                Validations.valEdit(this, mobileEdit, getString(R.string.mobile_no)) && Validations.valEdit(this, passwordEdit, getString(R.string.password)))
            Signup();
    }

    private void Signup() {
        try {
            progressDialog.show();


            User user = new User();
            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);


            // push().getKey() makes a unique key on the client without writing anything; the same
            // key becomes user_id and the child the User is stored under, so each record's path
            // matches its own id.
            user.setUser_id(mDatabase.push().getKey());
            user.setUser_name(usernameEdit.getText().toString());
            user.setEmail(emailEdit.getText().toString());
            user.setMobile_number(mobileEdit.getText().toString());
            user.setPassword(passwordEdit.getText().toString());
            user.setImage("");
            // Points are kept as text; WalletActivity reads this node back with
            // getValue(String.class).
            user.setPoints("0.0");
            user.setDonePoints("");
            user.setCurrentDate(Const.getLocalTime(Const.getUtcTime()));


            // SplashScreen treats any non-empty Const.ldata as a signed-in user, and
            // WalletActivity reads user_id and user_mob from it, so those keys must stay.
            JSONObject obj = new JSONObject();
            obj.put(Const.user_id, user.getUser_id());
            obj.put(Const.user_name, user.getUser_name());
            obj.put(Const.user_email, user.getEmail());
            obj.put(Const.user_image, user.getImage());
            obj.put(Const.user_mob, user.getMobile_number());
            obj.put(Const.user_password, user.getPassword());
            obj.put(Const.user_type, user.getUserType());


            new MySharedPref().saveData(getApplicationContext(), Const.ldata, obj + "");


            // setValue is asynchronous and its result isn't awaited, so the dialog closes and
            // Main2Activity opens straight away.
            mDatabase.child(user.getUser_id()).setValue(user);

            progressDialog.dismiss();

            startActivity(new Intent(getApplicationContext(), Main2Activity.class));
            finish();


        } catch (Exception ex) {
            // Any exception, such as a JSONException from put, is only printed; the later steps
            // are skipped, so no navigation happens.
            ex.printStackTrace();
        }

    }

    public void MobVeryNow(View view) {
        startActivity(new Intent(getApplicationContext(), MobVery.class));
    }

    @Override
    public void onBackPressed() {
        // Finishing as well keeps this screen from staying under LoginActivity on the back stack.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
}
