package com.norrerio.csc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives incoming SMS. When a message holds a four-digit code, the code is sent to VerifyNumber
 * as the "broadCastName" broadcast, in the "message" extra.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A long message arrives in parts; the code is looked for in the whole text.
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(part.getMessageBody());
        }
        Matcher code = Pattern.compile("\\b\\d{4}\\b").matcher(text);
        if (code.find()) {
            context.sendBroadcast(new Intent("broadCastName").setPackage(context.getPackageName())
                    .putExtra("message", code.group()));
        }
    }
}
