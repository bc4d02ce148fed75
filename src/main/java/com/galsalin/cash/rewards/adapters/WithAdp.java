/*
 * Lists withdrawal requests and lets an admin settle the pending ones. Each row shows the amount
 * and status, then loads the requester's name from Firebase. A settle button appears only when
 * ldata marks the viewer as admin and the status equals the localized pending string. Pressing it
 * runs updateUser, which reads the user's points balance. That method then either deducts the
 * points and marks the withdrawal completed, or marks it canceled. It writes the result to the
 * database and to the in-memory list, then redraws.
 */
package com.galsalin.cash.rewards.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.WithdrawlDto;
import com.galsalin.cash.rewards.other.Const;

import java.util.List;

import org.json.JSONObject;

public class WithAdp extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<WithdrawlDto> withdrawals;
    private JSONObject ldata;
    /**
     * Kept as a field so the callback inside updateUser can refer to itself and unregister.
     */
    private ValueEventListener listener;

    public WithAdp(Activity activity, List<WithdrawlDto> withdrawals,JSONObject ldata) {
        this.activity = activity;
        this.withdrawals = withdrawals;
        this.ldata=ldata;
        inflater = LayoutInflater.from(activity.getApplicationContext());
    }


    @Override
    public int getCount() {
        return withdrawals.size();
    }

    @Override
    public Object getItem(int index) {
        return withdrawals.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = inflater.inflate(R.layout.with_item, parent, false);
        final TextView tv,tv2, tv3;
        Button bt;
        tv = row.findViewById(R.id.tv1);
        tv2 = row.findViewById(R.id.tv2);
        tv3 = row.findViewById(R.id.tv3);
        bt=row.findViewById(R.id.bt1);
        final WithdrawlDto withdrawlDto = withdrawals.get(position);
        tv2.setText(withdrawlDto.getAmount()+" "+activity.getString(R.string.inr));
        tv3.setText(withdrawlDto.getStatus());
        // The name arrives asynchronously, so tv is blank until then and stays blank if the user
        // has no name stored.
        FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(withdrawlDto.getUserId()).child(Const.user_name).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null){
                    String name=dataSnapshot.getValue(String.class);
                    tv.setText(name);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        try {
            // The status is compared with the localized pending string, so stored statuses only
            // match if they were written in the same language. If user_type is missing, the
            // exception is caught and the button is left as inflated.
            if(ldata.getString(Const.user_type).equals("admin")&&withdrawlDto.getStatus().equals(activity.getString(R.string.pending))) {
                bt.setVisibility(View.VISIBLE);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateUser(withdrawlDto,position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;

    }

    /**
     * Settles one withdrawal against the user's stored points. The amount converts to points as
     * amount / 0.05. For example, amount "10" needs 200 points. With a balance of 250, the balance
     * becomes "50.0", and the request is marked completed with the success message. With a balance
     * of 150, nothing is deducted and the request is canceled with the insufficient-balance
     * message. If the points node is empty, nothing changes and the request stays pending.
     */
    private void updateUser(final WithdrawlDto withdrawlDto, final int position) {
        try {
            final DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The listener is persistent, so it is detached first; otherwise the setValue
                    // on this same points node would fire it again and deduct a second time.
                    mDatabase1.child(withdrawlDto.getUserId()).child("points").removeEventListener(listener);
                    if (dataSnapshot.getValue() != null) {
                        String points = dataSnapshot.getValue(String.class);
                        // Points are stored as a string; a non-numeric value throws inside this
                        // callback, which the surrounding try does not cover since it only wraps
                        // registration.
                        double point = Double.parseDouble(points);
                        double newPoint = Double.parseDouble(withdrawlDto.getAmount()) / .05;
                        // An exact match is accepted, so a balance equal to the required points
                        // ends at 0.0.
                        if (newPoint <= point) {
                            // Concatenating the double writes a decimal string such as "50.0", not
                            // an integer.
                            mDatabase1.child(withdrawlDto.getUserId()).child("points").setValue("" + (point - newPoint));
                            DatabaseReference mDatabase2 = FirebaseDatabase.getInstance().getReference().child(Const.with_tbl);
                            mDatabase2.child(withdrawlDto.getWithId()).child("status").setValue(activity.getString(R.string.completed));
                            mDatabase2.child(withdrawlDto.getWithId()).child("message").setValue(activity.getString(R.string.payment_succ));
                            withdrawlDto.setStatus(activity.getString(R.string.completed));
                            withdrawlDto.setMessage(activity.getString(R.string.payment_succ));
                            // The local copy is updated too, so the redrawn row shows the new
                            // status and no longer passes the pending check that shows the button.
                            withdrawals.set(position, withdrawlDto);
                            notifyDataSetChanged();
                        } else {
                            DatabaseReference mDatabase2 = FirebaseDatabase.getInstance().getReference().child(Const.with_tbl);
                            mDatabase2.child(withdrawlDto.getWithId()).child("status").setValue(activity.getString(R.string.canceled));
                            mDatabase2.child(withdrawlDto.getWithId()).child("message").setValue(activity.getString(R.string.insuficient_balance));
                            withdrawlDto.setStatus(activity.getString(R.string.canceled));
                            withdrawlDto.setMessage(activity.getString(R.string.insuficient_balance));
                            withdrawals.set(position, withdrawlDto);
                            notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase1.removeEventListener(listener);
                }
            };
            // Registering starts the read; the callback fires with the current value right away.
            mDatabase1.child(withdrawlDto.getUserId()).child("points").addValueEventListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
