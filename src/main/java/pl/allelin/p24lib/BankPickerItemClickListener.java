/*
 * Handles a pick in the bank picker dialog by opening the bank list through the parent listener's
 * activity.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

final class BankPickerItemClickListener implements DialogInterface.OnClickListener {
    private BankPickerClickListener parent;

    BankPickerItemClickListener(BankPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The item index is ignored, so any item leads to the same call.
        parent.activity.openBankList();
    }
}
