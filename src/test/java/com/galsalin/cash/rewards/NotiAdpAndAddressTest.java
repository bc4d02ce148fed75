/*
 * Drives NotiAdp and Const.getAddress from a started LoginActivity. Robolectric's Geocoder is
 * replaced by OneAddressGeocoder, so the address lookup gives a fixed answer built from the
 * coordinates.
 */
package com.galsalin.cash.rewards;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.galsalin.cash.rewards.activities.LoginActivity;
import com.galsalin.cash.rewards.adapters.NotiAdp;
import com.galsalin.cash.rewards.other.Const;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** NotiAdp and Const.getAddress have no caller in the app; they still do their part. */
public class NotiAdpAndAddressTest extends AppTestBase {

    /** A geocoder that knows one address for every place: its coordinates. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            // The line is the two coordinates joined by a comma, so 12.5 and 77.5 give "12.5,
            // 77.5", the string the test expects back from Const.getAddress.
            address.setAddressLine(0, latitude + ", " + longitude);
            // There is one result, whatever maxResults asks for.
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void notificationRowsAndAddressLookup() {
        LoginActivity screen = start(LoginActivity.class);
        NotiAdp adapter = new NotiAdp(screen, Arrays.asList("first", "second"));
        assertEquals(2, adapter.getCount());
        // getView runs with no view to reuse and no parent, so the row is built fresh, and txt2 of
        // row 1 must carry the second item.
        assertEquals("second", ((TextView) adapter.getView(1, null, null).findViewById(R.id.txt2)).getText().toString());

        assertEquals("12.5, 77.5", Const.getAddress(screen, 12.5, 77.5));
    }
}
