/*
 * Builds and shows the app's dialogs: a non-cancelable loading dialog handed back to the caller, a
 * one-time rate prompt, and a dialog that sends the user to the store listing and then closes the
 * activity. The rate prompt and its save helper share one boolean flag in the private
 * SharedPreferences file named after the package. Once either rate button has set that flag,
 * showRateDialog returns without showing anything on later calls.
 */
package eu.dalmelor.snapbook.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.dalmelor.snapbook.R;

public class AlertUtil {
    /**
     * Shared listener for stock AlertDialog buttons that only closes the dialog it was clicked in;
     * it keeps no state, so one instance can serve any number of dialogs.
     */
    public static DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog,
                            final int id) {
            dialog.dismiss();
        }
    };

    /**
     * Returns the dialog already shown; setCancelable(false) keeps back presses and outside taps
     * from closing it, so the caller must keep the result and dismiss it itself.
     */
    public static AlertDialog showLoadingDialog(final Context context){
        return new AlertDialog.Builder(context,R.style.TransparentDialog)
                .setView(R.layout.dialog_loading)
                .setCancelable(false)
                .show();
    }

    public static void showRateDialog(final Context context) {

        final SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as false, so the prompt shows until a button has been pressed once.
        boolean doNotShow = sharedPreferences.getBoolean("disableRateDialog", false);

        if (!doNotShow) {
            new MaterialDialog.Builder(context)
                    .title(R.string.rate_dialog_title)
                    .content(R.string.rate_dialog_content)
                    .positiveText(R.string.rate_dialog_positive)
                    .neutralText(R.string.rate_dialog_neutral)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            final Uri uri = Uri.parse("market://details?id=eu.dalmelor.snapbook");
                            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // If no installed app handles the market link, the exception is
                            // caught, nothing opens, and the flag below is still saved.
                            try {
                                context.startActivity(goToMarket);
                            } catch (final ActivityNotFoundException ignored) {
                            }
                            rateDialogSave(sharedPreferences);
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // The neutral button also sets the flag, so either button ends the
                            // prompt for good; closing the dialog any other way leaves the flag
                            // unset and it shows again on the next call.
                            rateDialogSave(sharedPreferences);
                        }
                    })
                    .show();
        }
    }

    private static void rateDialogSave(SharedPreferences sharedPreferences) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("disableRateDialog", true);
        // commit() writes synchronously, so the flag is on disk before the click handler returns.
        editor.commit();
    }

    /**
     * Its only button opens the store listing, then dismisses the dialog and finishes the activity
     * passed in, so the caller's screen closes after the click.
     */
    public static void showBlockingDialog(final Activity activity, final int messageResId) {
        new MaterialDialog.Builder(activity)
                .content(messageResId)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        final Uri uri = Uri.parse("market://details?id=eu.dalmelor.snapbook");
                        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            activity.startActivity(goToMarket);
                        } catch (final ActivityNotFoundException ignored) {
                        }
                        materialDialog.dismiss();
                        // Runs after the store intent whether or not it could start, so the
                        // activity closes in both cases.
                        activity.finish();
                    }
                })
                .show();
    }
}
