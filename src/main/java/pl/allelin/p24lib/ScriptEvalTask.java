/*
 * Background task that downloads a script from the URL given to execute. If the text is non-empty
 * and a second WebView exists, it flattens the text and posts an EvalScriptRunnable that runs it
 * in that view.
 */
package pl.allelin.p24lib;

import android.os.AsyncTask;
import android.text.TextUtils;

import pl.allelin.p24lib.util.P24Helper;

final class ScriptEvalTask extends AsyncTask {

	final TransferActivity activity;

	private ScriptEvalTask(TransferActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] url) {
		return P24Helper.fetchUrlContent(((String[]) url)[0]);
	}

	@Override
	protected final void onPostExecute(Object script) {
		String string = (String) script; 
		if (!TextUtils.isEmpty(string) && activity.secondWebView != null) {
			// Single quotes become double quotes and line breaks are removed so the text fits the
			// single-quoted, one-line eval wrapper in EvalScriptRunnable.
			string = string.replace("'", "\"");
			string = string.replace("\r", "");
			string = string.replace("\n", "");
			
			activity.secondWebView.post(new EvalScriptRunnable(this, string));
		}
	}
}
