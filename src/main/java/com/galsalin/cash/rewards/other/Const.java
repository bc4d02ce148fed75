/*
 * Holds the shared key strings and some small helpers. The keys serve both as node names in the
 * Firebase tree, such as Users and Withdrawls, and as field names in the stored login JSON. The
 * helpers format dates, check connectivity, reverse-geocode coordinates and give a touch-press
 * background to row layouts.
 */
package com.galsalin.cash.rewards.other;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsalin.cash.rewards.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Const {

    /**
     * These are mutable statics read by many callers, so reassigning one changes every database
     * path and JSON key built from it.
     */
    public static String user_id = "user_id";
    public static String ldata = "ldata";
    public static String old_list = "old_list";
    public static String user_email = "user_email";
    public static String user_mob = "user_mob";
    public static String user_image = "user_image";
    public static String user_tbl = "Users";
    public static String ref_tbl = "Reffrelas";
    public static String payments_tbl = "Payments";
    public static String rating_tbl = "Ratings";
    public static String user_name = "user_name";
    public static String user_password = "user_password";
    public static String user_type = "user_type";
    public static String refPoints = "refrals_points";
    public static String addPoints = "add_points";
    public static String contact_tbl = "Contacts";
    public static String with_tbl = "Withdrawls";
    public static String mob_details = "mob_details";
    public static String mob_details1 = "mob_details1";
    public static String points_tbl = "Points";
    public static String curr_item="curr_item";

    /**
     * The double is cast to long epoch milliseconds, dropping any fraction, and shown as date
     * only; returns null if formatting throws.
     */
    public static String getLocalTime(double datee) {
        String dd = null;
        try {
            dd = DateFormat.format("dd-MM-yyyy", (long) datee).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dd;
    }

    /**
     * Same as getLocalTime but with hours and minutes, in the device's time zone.
     */
    public static String getLocalDateTime(long datee) {
        String dd = null;
        try {
            dd = DateFormat.format("dd-MM-yyyy HH:mm", datee).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dd;
    }

    /**
     * Has a side effect on failure: it shows a toast before returning false, so callers need not
     * show their own message.
     */
    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.intr_msg), 5).show();
        return false;
    }

    /**
     * Milliseconds since the epoch, independent of the device's time zone.
     */
    public static long getUtcTime() {
        return new Date().getTime();
    }

    /**
     * Returns the first address line of the first result, or null when there is no match or the
     * lookup throws. The call is synchronous and blocks the calling thread.
     */
    public static String getAddress(Activity activity, double latitude, double longitude) {
        String address = null;
        try {
            Geocoder geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 = max number of results
            if (addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Sets the pressed background while a finger is down and restores the normal one on release or
     * cancel.
     */
    public static void addAnim(final RelativeLayout rl) {
        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    rl.setBackgroundResource(R.drawable.round_ract1);
                } else {
                    rl.setBackgroundResource(R.drawable.side_nav_bar);
                }
                // Returning false leaves the event unconsumed, so click handling on the layout
                // still works.
                return false;
            }
        });

    }
}
