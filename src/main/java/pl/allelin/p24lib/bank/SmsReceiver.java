package pl.allelin.p24lib.bank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands incoming SMS messages to the reader of the bank page shown at the moment.
 */
public final class SmsReceiver extends BroadcastReceiver {

    private BankSmsReader smsReader;

    public void setSmsReader(BankSmsReader smsReader) {
        this.smsReader = smsReader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (smsReader != null) {
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                smsReader.onSmsReceived(message.getOriginatingAddress(), message.getMessageBody());
            }
        }
    }
}
