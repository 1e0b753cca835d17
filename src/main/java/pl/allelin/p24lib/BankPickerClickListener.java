/*
 * On a click, shows a dialog of choices built from Messages.options. Picking an item is handled by
 * BankPickerItemClickListener, which reaches the activity through this listener's package-visible
 * field.
 */
package pl.allelin.p24lib;

import android.app.AlertDialog;
import android.view.View;

import pl.allelin.p24lib.text.Messages;

final class BankPickerClickListener implements View.OnClickListener {
    final TransferActivity activity;

    BankPickerClickListener(TransferActivity transferActivity) {
        this.activity = transferActivity;
    }

    @Override
    public final void onClick(View v) {
        // A one-element array, so the dialog lists a single item.
        CharSequence[] transferFromOptions = new CharSequence[]{Messages.options};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        BankPickerItemClickListener onFromOptionsClickListener = new BankPickerItemClickListener(this);

        builder.setItems(transferFromOptions, onFromOptionsClickListener);
        builder.show();
    }
}
