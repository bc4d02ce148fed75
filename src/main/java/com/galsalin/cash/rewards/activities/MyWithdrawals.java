/*
 * Lists withdrawal records in a ListView and shows txt1 as a message when there are none or the
 * read fails. It reads the user JSON from shared preferences, chooses a query by user type, reads
 * the result once and passes the records along with ldata to WithAdp for display.
 */
package com.galsalin.cash.rewards.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.adapters.WithAdp;
import com.galsalin.cash.rewards.dto.WithdrawlDto;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.MySharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyWithdrawals extends AppCompatActivity {


    private TextView tool_title,txt1;
    private ProgressDialog pd;
    private ListView lv1;
    /**
     * Rebuilt from scratch on every data callback, so entries are never duplicated across reads.
     */
    private List<WithdrawlDto> withdrawals=new ArrayList<>();
    private JSONObject ldata;
    private ValueEventListener listener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_withdrawals_activity);
        initUI();
    }

    private void initUI(){
        tool_title=findViewById(R.id.tool_title);
        txt1=findViewById(R.id.txt1);
        lv1=findViewById(R.id.lv1);

        tool_title.setText(getString(R.string.wallet));

        FontConfig.setBodyFontBold(MyWithdrawals.this, tool_title);
        FontConfig.setBodyFontBold(MyWithdrawals.this, txt1);
        initPD();
        loadData();
    }

    private void loadData(){
        try{
            ldata=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.with_tbl);
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mDatabase.removeEventListener(listener);
                    // A null value means the query matched no records.
                    if(dataSnapshot.getValue()!=null) {
                        withdrawals=new ArrayList<>();
                        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                            // Each child record maps to one WithdrawlDto, and the list keeps the
                            // order in which the snapshot returns the children.
                            withdrawals.add( postSnapshot.getValue(WithdrawlDto.class));
                        }
                        // A non-null snapshot that yields no entries also shows the message
                        // instead of an empty list.
                        if(withdrawals.size()>0) {
                            WithAdp adp = new WithAdp(MyWithdrawals.this, withdrawals,ldata);
                            lv1.setAdapter(adp);
                        }else{
                            txt1.setVisibility(View.VISIBLE);
                        }

                    }else{
                        txt1.setVisibility(View.VISIBLE);

                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase.removeEventListener(listener);
                    // A cancelled read shows the same message as an empty result.
                    txt1.setVisibility(View.VISIBLE);

                }
            };
            // the admin pays every user's withdrawals, everyone else sees their own
            Query q = ldata.getString(Const.user_type).equals("admin") ? mDatabase
                    : mDatabase.orderByChild("userId").equalTo(ldata.getString(Const.user_id));
            // For a non-admin, equalTo keeps only records whose userId child matches the stored
            // user id.
            q.addValueEventListener(listener);
        }catch (Exception e){e.printStackTrace();txt1.setVisibility(View.VISIBLE);}
    }

    private void initPD(){
        pd=new ProgressDialog(MyWithdrawals.this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.loading));
    }


    /**
     * Closes the screen; the public (View) signature is the form a layout onClick attribute
     * requires.
     */
    public void NaviTintNow(View v){
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
