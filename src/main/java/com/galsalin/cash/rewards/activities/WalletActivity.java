/*
 * Shows the signed-in user's point balance and payment history and files withdrawal requests.
 * loadData parses the locally stored sign-in JSON into obj, then reads this user's points node
 * once and queries the payments table for entries whose userId is that id, filling the list.
 * WithDrawlNow turns the balance into an amount at 0.05 per point and, if it reaches 20, opens
 * withPop, whose submit button writes a WithdrawlDto to the withdrawal table. points and obj are
 * shared between the Firebase callbacks and the click handlers, so the button works on whatever
 * the last read delivered.
 */
package com.galsalin.cash.rewards.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.adapters.WallAdp;
import com.galsalin.cash.rewards.dto.PayHistory;
import com.galsalin.cash.rewards.dto.WithdrawlDto;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.galsalin.cash.rewards.other.Validations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    private TextView txt1, txt2, txt3, txt4, tool_title;
    private ListView lv1;
    private ProgressDialog progressDialog;
    private Button withDrawlButton;
    /**
     * Parsed from Const.ldata in loadData; it stays null if that parse fails, and the submit
     * button then ends in its catch block.
     */
    private JSONObject obj;
    /**
     * Kept in fields so each callback can pass itself to removeEventListener.
     */
    private ValueEventListener pointsListener, paymentsListener;
    /**
     * Stays "0" until the points read arrives, so tapping withdraw before then shows the no-points
     * message.
     */
    private String points = "0";
    private List<PayHistory> payHistories = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity);
        initUI();
    }

    private void initUI() {
        tool_title = findViewById(R.id.tool_title);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        txt4 = findViewById(R.id.txt4);
        lv1 = findViewById(R.id.lv1);
        withDrawlButton = findViewById(R.id.bt1);

        tool_title.setText(getString(R.string.wallet));

        FontConfig.setBodyFontBold(this, tool_title);
        FontConfig.setBodyFontBold(this, txt1);
        FontConfig.setBodyFontBold(this, txt2);
        FontConfig.setBodyFont(this, txt3);
        FontConfig.setBodyFontBold(this, txt4);
        FontConfig.setBodyFontBold(this, withDrawlButton);

        initPD();
        loadData();
    }

    public void WithDrawlNow(View view) {

        // A balance of exactly "0" or an empty one is refused outright; the sign-up balance "0.0"
        // passes this test but converts to 0.0 and gets the minimum-amount message instead.
        if (!points.equals("0") && points.length() > 0) {
            // Each point is worth 0.05: 400 points give 20.0 and open the dialog, while 399 give
            // about 19.95 and are refused.
            double totAmt = Double.parseDouble(points) * 0.05;
            if (totAmt >= 20.0) {
                withPop(totAmt);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.min_withd_amt_msg), 6).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_points), 6).show();

        }

    }

    /**
     * myAmt is fixed when the dialog opens and goes into the request as is. Checking chk hides the
     * r2 row and sends the stored mobile number; leaving it unchecked requires a number in
     * mobile_et, prefixed with the cc_digit text.
     */
    private void withPop(double myAmt) {
        try {
            final Dialog d = new Dialog(this);
            d.setCancelable(true);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.with_pop);


            TextView tv1 = d.findViewById(R.id.tv1);
            final TextView cc = d.findViewById(R.id.cc_digit);
            final EditText mobile_et = d.findViewById(R.id.mobile_et);
            final CheckBox chk = d.findViewById(R.id.chk1);
            final RelativeLayout r2 = d.findViewById(R.id.r2);
            Button bt1 = d.findViewById(R.id.bt1);


            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        r2.setVisibility(View.GONE);
                    } else {
                        r2.setVisibility(View.VISIBLE);
                    }
                }
            });

            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (chk.isChecked()) {

                            // When isOnline returns false nothing is written and the dialog stays
                            // open for another try.
                            if (Const.isOnline(WalletActivity.this)) {
                                DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.with_tbl);

                                WithdrawlDto dto = new WithdrawlDto();
                                dto.setUserId(obj.getString(Const.user_id));
                                // The amount is stored as the double's text, for example "20.0".
                                dto.setAmount(myAmt + "");
                                // The push key serves as withId and as the child path, so each
                                // request sits under its own id.
                                dto.setWithId(mDatabase.push().getKey() + "");
                                dto.setStatus(getString(R.string.pending));
                                dto.setMessage("");
                                dto.setPaytmNumber(obj.getString(Const.user_mob));
                                // Stored as the raw value from Const.getUtcTime, without the local
                                // conversion sign-up applies.
                                dto.setDatetime(Const.getUtcTime());

                                // The write isn't awaited; the toast and dismiss follow
                                // immediately.
                                mDatabase.child(dto.getWithId()).setValue(dto);

                                Toast.makeText(getApplicationContext(), getString(R.string.with_req_submitted), 6).show();

                                d.dismiss();
                            }


                        } else {
                            if (Validations.valEdit(WalletActivity.this, mobile_et, getString(R.string.mobile_no))) {
                                if (Const.isOnline(WalletActivity.this)) {
                                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.with_tbl);

                                    WithdrawlDto dto = new WithdrawlDto();
                                    dto.setUserId(obj.getString(Const.user_id));
                                    dto.setAmount(myAmt + "");
                                    dto.setWithId(mDatabase.push().getKey() + "");
                                    dto.setStatus(getString(R.string.pending));
                                    dto.setMessage("");
                                    // Country code text and entered number are joined with no
                                    // separator: "+1" and "5550100" give "+15550100".
                                    dto.setPaytmNumber(cc.getText().toString() + mobile_et.getText().toString());
                                    dto.setDatetime(Const.getUtcTime());

                                    mDatabase.child(dto.getWithId()).setValue(dto);

                                    Toast.makeText(getApplicationContext(), getString(R.string.with_req_submitted), 6).show();

                                    d.dismiss();
                                }
                            }

                        }
                    } catch (Exception ex) {
                        // Any failure in the handler, such as a null obj or a missing key, is
                        // printed and the dialog closes.
                        ex.printStackTrace();
                        d.dismiss();
                    }
                }
            });

            d.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadData() {

        try {

            // SignUpActivity stores this JSON under Const.ldata; if nothing is stored, the empty
            // default can't be parsed, the catch runs and neither listener is attached.
            obj = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));

            final DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            pointsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removed from the same path it was added to, on the first delivery, so the
                    // balance is read once per screen opening rather than watched live.
                    mDatabase1.child(obj.optString(Const.user_id)).child("points").removeEventListener(pointsListener);
                    if (dataSnapshot.getValue() != null) {

                        // The node must hold a string; sign-up writes "0.0".
                        points = dataSnapshot.getValue(String.class);
                        txt2.setText(points + " " + getString(R.string.points));

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase1.removeEventListener(pointsListener);
                }
            };
            mDatabase1.child(obj.getString(Const.user_id)).child("points").addValueEventListener(pointsListener);


            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.payments_tbl);
            paymentsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mDatabase.removeEventListener(paymentsListener);
                    if (dataSnapshot.getValue() != null) {

                        // A fresh list on each delivery keeps entries from being duplicated.
                        payHistories = new ArrayList<>();
                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            payHistories.add(d.getValue(PayHistory.class));
                        }
                        // With no matching payments the adapter is never set and the list stays
                        // empty.
                        if (payHistories.size() > 0) {
                            WallAdp adp = new WallAdp(WalletActivity.this, payHistories);
                            lv1.setAdapter(adp);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase.removeEventListener(paymentsListener);
                }
            };
            // Filters the payments table on the child "userId", matching this user's id from obj.
            mDatabase.orderByChild("userId").equalTo(obj.getString(Const.user_id)).addValueEventListener(paymentsListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void NaviTintNow(View view) {
        // Toolbar navigation handler; finishing returns to the previous screen.
        finish();
    }

    private void initPD() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
