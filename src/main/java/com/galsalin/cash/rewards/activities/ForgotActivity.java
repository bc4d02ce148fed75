/*
 * Runs a password reset by phone. The user enters a mobile number and Firebase phone auth sends a
 * code, which is typed into six one-character boxes or filled from an in-app broadcast. After
 * sign-in, the user table is searched for that number and a new-password dialog opens. Control
 * passes through SubmitNow, sendOtp, the verification callbacks, otpPOP,
 * signInWithPhoneAuthCredential, checkFrb and changePassPop in that order. One progress dialog is
 * shared by every step and is shown and dismissed around each asynchronous hop. The six code boxes
 * are held in fields so the broadcast receiver can fill them once the code dialog exists.
 */
package com.galsalin.cash.rewards.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.User;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.Validations;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ForgotActivity extends AppCompatActivity {

    private RelativeLayout r1;
    private ImageView imv, logo;
    private TextView tv1, cc_digit;
    private EditText mobile_et;
    private Button bt1;
    private ProgressDialog pd;
    private FirebaseAuth mAuth;
    /**
     * Set in onCodeSent and paired with the typed code to build the credential. The code dialog
     * only opens from onCodeSent, so this is set before its verify button can be pressed.
     */
    private String verificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private PhoneAuthProvider.ForceResendingToken token;
    private JSONObject country;
    /**
     * Null until otpPOP inflates the code dialog. The receiver checks et1 for null, so messages
     * that arrive earlier are ignored.
     */
    private EditText et1, et2, et3, et4, et5, et6;
    private ValueEventListener listener;
    private Dialog otpDialog;

    private OnCompleteListener<AuthResult> signInListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_activity);
        // Registered for the custom action "sms_reciver" here and unregistered in onDestroy, so it
        // is active for the activity's whole lifetime. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(sms_reciver, new IntentFilter("sms_reciver"));
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed before the activity goes, since a dialog still showing at
        // destroy leaks its window. otpDialog is null if no code was ever sent.
        pd.dismiss();
        if (otpDialog != null) otpDialog.dismiss();
        unregisterReceiver(sms_reciver);
        super.onDestroy();
    }

    private BroadcastReceiver sms_reciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reads the text from the "data" extra. For example, "123456 is your code" trims
                // and splits to "123456", giving et1 to et6 the characters 1 to 6 in turn. A first
                // word shorter than six characters throws at the missing index after the earlier
                // boxes are already set. A missing extra also throws, and the empty catch drops
                // both cases silently.
                String message = intent.getExtras().getString("data");
                if (et1 != null) {
                    // the first word of the message holds the six code digits
                    char[] otp = message.trim().split(" ")[0].trim().toCharArray();
                    // Each setText fires that box's TextWatcher from editListner, so focus steps
                    // forward box by box as the code is filled.
                    et1.setText(String.valueOf(otp[0]));
                    et2.setText(String.valueOf(otp[1]));
                    et3.setText(String.valueOf(otp[2]));
                    et4.setText(String.valueOf(otp[3]));
                    et5.setText(String.valueOf(otp[4]));
                    et6.setText(String.valueOf(otp[5]));
                }
            } catch (Exception e) {
            }
        }
    };

    private void initUI() {
        r1 = findViewById(R.id.r1);
        imv = findViewById(R.id.imv);
        logo = findViewById(R.id.logo);
        tv1 = findViewById(R.id.tv1);
        cc_digit = findViewById(R.id.cc_digit);
        mobile_et = findViewById(R.id.mobile_et);
        bt1 = findViewById(R.id.bt1);

        FontConfig.setBodyFontBold(this, tv1);

        FontConfig.setBodyFont(this, mobile_et);
        FontConfig.setBodyFontBold(this, bt1);

        mAuth = FirebaseAuth.getInstance();

        // Must run before any send, so that cc_digit shows the dial code that checkFrb later reads
        // back.
        initData();
        initPD();
    }

    private void initPD() {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.loading));
    }

    /**
     * Click handler from the layout. Validation of the mobile box and the connectivity check gate
     * the send. The progress dialog raised here is dismissed by whichever verification callback
     * fires, or by sendOtp's catch.
     */
    public void SubmitNow(View view) {
        if (Validations.valEditMob(this, mobile_et, ForgotActivity.this.getString(R.string.mobile_no)))
            if (Const.isOnline(ForgotActivity.this)) {
                pd.show();
                sendOtp();
            }
    }


    private void sendOtp() {

        try {
            // Falls back to the same fixed country as initData if that failed to parse, so
            // dial_code is present for the number built below.
            if (country == null)
                country = new JSONObject("{\"name\":\"India\",\"dial_code\":\"+91\",\"code\":\"IN\"}");
            if (FirebaseAuth.getInstance().getCurrentUser() != null)
                FirebaseAuth.getInstance().signOut();
            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    signInWithPhoneAuthCredential(credential);
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.verification_field), 5).show();
                }

                @Override
                public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    verificationId = s;
                    token = forceResendingToken;

                    System.out.println("token-----------------------" + token);
                    pd.dismiss();
                    otpPOP();
                }
            };

            // The number is the dial code plus the typed digits, e.g. "+91" and "12345" give
            // "+9112345". The 120 seconds is the wait allowed for automatic code retrieval, and
            // passing this activity ties the callbacks to its lifetime.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(country.getString("dial_code").trim() + mobile_et.getText().toString(),
                    120,
                    TimeUnit.SECONDS,
                    this,
                    mCallbacks);

        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        } catch (Error e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    private void otpPOP() {
        final Dialog dialog = new Dialog(this);
        // Kept in a field so onDestroy can dismiss it.
        otpDialog = dialog;
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otp_pop);
        dialog.getWindow().getAttributes().windowAnimations = R.anim.fed_id;
        TextView txt3 = dialog.findViewById(R.id.txt3);
        et1 = dialog.findViewById(R.id.et1);
        et2 = dialog.findViewById(R.id.et2);
        et3 = dialog.findViewById(R.id.et3);
        et4 = dialog.findViewById(R.id.et4);
        et5 = dialog.findViewById(R.id.et5);
        et6 = dialog.findViewById(R.id.et6);
        Button login_bt = dialog.findViewById(R.id.login_bt);

        FontConfig.setBodyFont(this, et1);
        FontConfig.setBodyFont(this, et2);
        FontConfig.setBodyFont(this, et3);
        FontConfig.setBodyFont(this, et4);
        FontConfig.setBodyFont(this, et5);
        FontConfig.setBodyFont(this, et6);
        FontConfig.setBodyFontBold(this, txt3);

        // The watchers must be attached after et1 to et6 are assigned from this dialog, since they
        // refer to those fields.
        editListner();

        login_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validations.valEdit(ForgotActivity.this, et1, getString(R.string.veryfication_code)))
                    if (Validations.valEdit(ForgotActivity.this, et2, getString(R.string.veryfication_code)))
                        if (Validations.valEdit(ForgotActivity.this, et3, getString(R.string.veryfication_code)))
                            if (Validations.valEdit(ForgotActivity.this, et4, getString(R.string.veryfication_code)))
                                if (Validations.valEdit(ForgotActivity.this, et5, getString(R.string.veryfication_code)))
                                    if (Validations.valEdit(ForgotActivity.this, et6, getString(R.string.veryfication_code))) {
                                        // Runs only after every box passes valEdit. The boxes are
                                        // joined in order after trimming each, e.g. boxes holding
                                        // 1, 2, 3, 4, 5, 6 give "123456".
                                        String code = et1.getText().toString().trim() +
                                                et2.getText().toString().trim() +
                                                et3.getText().toString().trim() +
                                                et4.getText().toString().trim() +
                                                et5.getText().toString().trim() +
                                                et6.getText().toString().trim();

                                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code.trim());
                                        pd.show();
                                        signInWithPhoneAuthCredential(credential);
                                    }
            }
        });
        dialog.show();
    }

    private void editListner() {
        // Each box moves focus to the next box once it holds at least one character, and back to
        // the previous box when emptied. et1 has no previous box, so it only moves forward, and
        // et6 has no next box, so it only moves back.
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et1.getText().toString().length() >= 1)
                    et2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et2.getText().toString().length() >= 1)
                    et3.requestFocus();
                else
                    et1.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et3.getText().toString().length() >= 1)
                    et4.requestFocus();
                else
                    et2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et4.getText().toString().length() >= 1)
                    et5.requestFocus();
                else
                    et3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et5.getText().toString().length() >= 1)
                    et6.requestFocus();
                else
                    et4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et6.getText().toString().length() < 1) {
                    et5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Signs out before signing in, so the result belongs to this credential alone. Both the
        // code dialog and automatic verification enter here.
        mAuth.signOut();
        // Passing the activity to addOnCompleteListener detaches this listener when the activity
        // stops, so a result that arrives late is dropped.
        signInListener = new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    pd.dismiss();
                    task.getResult().getUser();
                    try {
                        // Looks the user up by the displayed dial code plus the typed number, e.g.
                        // "+91" and "12345" give "+9112345". This must match the stored
                        // mobile_number exactly.
                        checkFrb(cc_digit.getText().toString() + mobile_et.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.verification_field), 5).show();
                    }

                } else {
                    pd.dismiss();
                    // Only an invalid code gets a message; other failures close the progress
                    // dialog silently.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(getApplicationContext(), getString(R.string.verification_field), 5).show();
                    }
                }
            }
        };
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, signInListener);
    }

    /**
     * Queries the user table for children whose mobile_number equals the given string. A value
     * listener is used, but it removes itself on its first callback, so it acts as a single read.
     * The listener is held in a field so the anonymous class can refer to itself. The progress
     * dialog raised here stays up through changePassPop until the password write finishes or the
     * two entries differ.
     */
    protected void checkFrb(String mobile) {
        try {
            System.out.println("login---1-------------" + mobile);
            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            pd.show();
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mDatabase.removeEventListener(listener);
                    System.out.println("login----------------" + dataSnapshot);
                    // A null value means no child matched. Otherwise every match opens its own
                    // change-password dialog, and a child that fails to map to User shows the
                    // invalid-number message.
                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                            try {
                                User user = childDataSnapshot.getValue(User.class);
                                changePassPop(user.getUser_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.invalid_mobile), 6).show();
                            }
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.invalid_mobile), 6).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase.removeEventListener(listener);
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_mobile), 6).show();
                }
            };

            mDatabase.orderByChild("mobile_number").equalTo(mobile).addValueEventListener(listener);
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

    /**
     * Both boxes must pass valEditPassword and the device must be online. Then the two entries
     * must be identical, and only then is the first entry written to the password child of this
     * user's record. On success the dialog and the activity close; on failure the dialog stays
     * open for another try.
     */
    private void changePassPop(final String user_id) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.change_pass_pop);
            dialog.getWindow().getAttributes().windowAnimations = R.anim.fed_id;
            final EditText input_password = dialog.findViewById(R.id.input_password);
            Button bt3 = dialog.findViewById(R.id.bt1);
            final EditText input_new_password = dialog.findViewById(R.id.input_new_password);

            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Validations.valEditPassword(ForgotActivity.this, input_password, getString(R.string.password)))
                        if (Validations.valEditPassword(ForgotActivity.this, input_new_password, getString(R.string.new_password)))
                            if (Const.isOnline(ForgotActivity.this)) {
                                if (input_password.getText().toString().equals(input_new_password.getText().toString())) {
                                    try {
                                        FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(user_id).child("password").setValue(input_password.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Closes the progress dialog left open since
                                                // checkFrb, whether or not the write succeeded.
                                                pd.dismiss();
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.pass_ch_succ), 6).show();
                                                    dialog.dismiss();
                                                    finish();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.pass_not_ch_succ), 6).show();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        pd.dismiss();
                                        Toast.makeText(getApplicationContext(), getString(R.string.pass_not_ch_succ), 6).show();
                                    }
                                } else {
                                    pd.dismiss();
                                    Toast.makeText(getApplicationContext(), getString(R.string.pass_same_error), 6).show();
                                }
                            }
                }
            });
            dialog.show();
        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * The country is fixed. Its dial_code is shown in cc_digit, and checkFrb later reads it back
     * from there to build the lookup number.
     */
    private void initData() {
        try {
            country = new JSONObject("{\"name\":\"India\",\"dial_code\":\"+91\",\"code\":\"IN\"}");
            cc_digit.setText(country.getString("dial_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the login screen and closes this one, instead of relying on the
        // back stack.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
}
