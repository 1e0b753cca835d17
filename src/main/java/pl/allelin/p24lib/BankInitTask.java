/*
 * Background task that loads bank configurations off the main thread while the activity shows its
 * loading dialog. onPreExecute shows the dialog, and doInBackground loads the configs using the
 * first Context passed to execute. onPostExecute hides the dialog and creates the credential store
 * and bank manager when login storage, SMS reading or mobile styles is on. It then starts the
 * transfer.
 */
package pl.allelin.p24lib;

import android.content.Context;
import android.os.AsyncTask;

import pl.allelin.p24lib.bank.BankConfigResolver;
import pl.allelin.p24lib.bank.BankInitializer;
import pl.allelin.p24lib.storage.CredentialStore;
import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Log;

final class BankInitTask extends AsyncTask {

	private TransferActivity activity;

	BankInitTask(TransferActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// execute must be given a Context array; its first element is used, and any other array
		// type fails the cast.
		BankInitializer.getInstance(((Context[]) params)[0]).loadBankConfigs();
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		activity.hideLoadingDialog();
		// When none of the three options is set, the credential store and bank manager are left as
		// they were.
		if (activity.config.getStoreLoginData() || activity.config.getReadSmsPasswords() || activity.config.isUseMobileStyles()) {
			activity.credentialsStore = new CredentialStore();
			activity.bankManager = BankConfigResolver.create(activity.webView, activity, activity.config);
		}
		// A failure while starting the transfer is logged and shown as a payment error dialog
		// instead of being thrown.
		try {
			activity.transferData();
		} catch (Exception ex) {
			P24Log.logError(ex.getLocalizedMessage(), ex);
			activity.showErrorDialog(Messages.paymentError);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showLoadingDialog();
	}
}
