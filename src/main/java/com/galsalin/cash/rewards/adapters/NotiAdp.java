/*
 * Lists notification message strings, one row per message, in list order. Each row's three text
 * views get the app's fonts, and only the middle one is filled with the message text.
 */
package com.galsalin.cash.rewards.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.other.FontConfig;

import java.util.List;

public class NotiAdp extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<String> messages;

    public NotiAdp(Activity activity, List<String> messages) {
        this.messages = messages;
        this.activity = activity;
        inflater = LayoutInflater.from(activity.getApplicationContext());
    }


    @Override
    public int getCount() {
        // The count follows the list passed in, so changes to it appear after
        // notifyDataSetChanged.
        return messages.size();
    }

    @Override
    public Object getItem(int index) {
        return messages.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = inflater.inflate(R.layout.noti_item, parent, false);
        TextView tv, tv1, tv2;
        tv = row.findViewById(R.id.txt1);
        tv1 = row.findViewById(R.id.txt2);
        tv2 = row.findViewById(R.id.txt3);
        // Every row loads its typefaces from assets again, because FontConfig keeps no cache.
        FontConfig.setBodyFontBold(activity, tv);
        FontConfig.setBodyFont(activity, tv1);
        FontConfig.setBodyFont(activity, tv2);
        // txt1 and txt3 are styled but get no text here; they keep whatever the layout defines.
        tv1.setText(messages.get(position));
        return row;

    }
}
