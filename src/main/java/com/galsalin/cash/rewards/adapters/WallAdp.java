/*
 * Turns a list of PayHistory entries into rows, each showing a formatted timestamp and a points
 * count. Every call inflates a new row and reads the entry at that position. The timestamp is
 * formatted through Const.getLocalDateTime.
 */
package com.galsalin.cash.rewards.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.PayHistory;
import com.galsalin.cash.rewards.other.Const;

import java.util.List;

public class WallAdp extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<PayHistory> payHistories;

    public WallAdp(Activity activity, List<PayHistory> payHistories) {
        this.activity = activity;
        this.payHistories = payHistories;
        inflater = LayoutInflater.from(activity.getApplicationContext());
    }


    @Override
    public int getCount() {
        return payHistories.size();
    }

    @Override
    public Object getItem(int index) {
        return payHistories.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = inflater.inflate(R.layout.wall_item, parent, false);
        TextView tv, tv3;
        tv = row.findViewById(R.id.tv1);
        tv3 = row.findViewById(R.id.tv2);
        PayHistory payHistory = payHistories.get(position);
        // getDatetime is treated as epoch milliseconds and shown as "dd-MM-yyyy HH:mm" in the
        // device's time zone; if formatting fails the text is set to null.
        tv.setText(Const.getLocalDateTime(payHistory.getDatetime()));
        // The points value is followed by a space and the localized points string, e.g. 50
        // followed by that label.
        tv3.setText(payHistory.getPoints() + " " + activity.getString(R.string.points));
        return row;

    }
}
