/*
 * Decides where the app goes on launch, after making sure an admin account exists. onCreate shows
 * a loading dialog and starts the animations, then checkAdmin queries the user table for a record
 * whose userType is "admin" and calls createAdmin when there is none. Every path, errors included,
 * ends in checkLogin, which closes the dialog and jumps to Main2Activity when sign-in data is
 * stored; otherwise the splash stays up until NextNow leads to LoginActivity.
 */
package com.galsalin.cash.rewards.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class SplashScreen extends AppCompatActivity {
    private RelativeLayout rootLayout;
    private TextView titleText;
    private ImageView firstImage, logo, secondImage;
    private ProgressDialog progressDialog;
    private ValueEventListener adminListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // initPD must come before checkAdmin, which calls show() on the dialog created here.
        initPD();
        initUI();
        checkAdmin();
    }

    private void initPD() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
    }

    private void checkLogin() {

        // Dismissed here because every branch of the admin check ends in this method.
        progressDialog.dismiss();
        String data = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");

        // Any non-empty stored string counts as signed in; its contents aren't parsed or checked
        // against the database.
        if (data.length() > 0) {
            startActivity(new Intent(getApplicationContext(), Main2Activity.class));
            finish();
        }
    }

    private void checkAdmin() {

        progressDialog.show();
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
        // Kept in a field so the callback can pass itself to removeEventListener.
        adminListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mDatabase.removeEventListener(adminListener);
                if (dataSnapshot.getValue() != null) {
                    // The loop only detects that at least one admin exists: it breaks after the
                    // first child, so checkLogin runs once however many admins match.
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        User u = d.getValue(User.class);

                        checkLogin();
                        break;
                    }
                } else {
                    //Admin not found........Create a admin
                    createAdmin();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read still falls through to checkLogin, so the non-cancelable dialog
                // is closed.
                mDatabase.removeEventListener(adminListener);
                checkLogin();

            }
        };
        // The query returns only user records whose userType child equals "admin"; when none
        // match, the snapshot value is null and the else branch creates one.
        mDatabase.orderByChild("userType").equalTo("admin").addValueEventListener(adminListener);
    }

    /**
     * Writes one admin User under a fresh push key with userType "admin", so the query above finds
     * it on later launches. The write isn't awaited; checkLogin follows at once, and the catch
     * also calls it so a failure still closes the dialog.
     */
    private void createAdmin() {
        try {
            User u = new User();


            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            u.setUser_id(mDatabase.push().getKey());
            u.setUser_name("Admin");
            u.setEmail("admin@mail.example");
            u.setMobile_number("dummy");
            u.setPassword("ADMIN_PASSWORD_PLACEHOLDER");
            u.setImage("");
            u.setPoints("0.0");
            u.setDonePoints("");
            u.setUserType("admin");
            u.setCurrentDate(Const.getLocalTime(Const.getUtcTime()));

            mDatabase.child(u.getUser_id()).setValue(u);
            checkLogin();

        } catch (Exception ex) {
            ex.printStackTrace();
            checkLogin();
        }
    }

    /**
     * Layout click handler; finishing removes the splash from the back stack.
     */
    public void NextNow(View view) {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    private void initUI() {
        titleText = findViewById(R.id.txt1);
        firstImage = findViewById(R.id.imv1);
        logo = findViewById(R.id.logo);
        secondImage = findViewById(R.id.imv2);
        rootLayout = findViewById(R.id.rl1);

        FontConfig.setBodyFontBold(this, titleText);

        addAnimations();
    }

    private void addAnimations() {
        secondImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fed_id));
        firstImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fed_id));
        logo.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up));
        rootLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right));
    }

}
