/*
 * Joins the bodies of all parts of an incoming SMS broadcast, in order, into one string and
 * rebroadcasts it as the "data" extra of an "sms_reciver" intent, so a multi-part message arrives
 * whole.
 */
package com.galsalin.cash.rewards.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder message = new StringBuilder();
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            message.append(sms.getMessageBody());
        }
        Intent data = new Intent("sms_reciver");
        data.putExtra("data", message.toString());
        context.sendBroadcast(data);
    }
}
