/*
 * Shows a fixed number of numbered rows, given by the limit passed in, and marks the ones the
 * signed-in user has already completed. Each getView inflates a fresh row and numbers it from 1.
 * It then starts a one-off Firebase read of the user's donePoints value, located through the user
 * id stored in ldata. When that reply arrives, the row's background and done label are changed in
 * place. The displayed rows therefore update some time after the list first draws.
 */
package com.galsalin.cash.rewards.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.other.Const;

import org.json.JSONObject;

import java.util.Arrays;

public class MainAdp extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private JSONObject ldata;
    private int limit;

    public MainAdp(Activity activity, int limit, JSONObject ldata) {
        this.activity = activity;
        this.ldata = ldata;
        this.limit = limit;
        inflater = LayoutInflater.from(activity.getApplicationContext());
    }


    @Override
    public int getCount() {
        return limit;
    }

    @Override
    public Object getItem(int index) {
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The recycled view is ignored, so a new row is inflated each time, and every call, even
        // on scrolling, starts another database read.
        View row = inflater.inflate(R.layout.main_item, parent, false);
        TextView tv, tv3;
        final RelativeLayout rl;
        tv = row.findViewById(R.id.tv1);
        tv3 = row.findViewById(R.id.tv3);
        rl = row.findViewById(R.id.rl1);
        // Row labels are 1-based: position 0 shows "1", and that label is also the token looked up
        // in donePoints.
        tv.setText("" + (position + 1));
        Const.addAnim(rl);
        try {
            // If ldata has no user_id, getString throws a JSONException, which the catch below
            // absorbs; the row is then returned without highlighting.
            FirebaseDatabase.getInstance().getReference().child(Const.user_tbl)
                    .child(ldata.getString(Const.user_id)).child("donePoints").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        String donePoints = dataSnapshot.getValue(String.class);
                        // donePoints is a comma-separated string matched by whole tokens, so
                        // "1,3,10" marks rows 1, 3 and 10 but not row 0 or row 2.
                        if (Arrays.asList(donePoints.split(",")).contains("" + (position + 1))) {
                            rl.setBackgroundResource(R.drawable.side_nav_bar);
                            tv3.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;

    }
}
