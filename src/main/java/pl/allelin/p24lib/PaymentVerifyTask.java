/*
 * Reads the payment page a bank flow ends on, on a background thread. It takes the fields of the
 * form with id "flang" into verifiedParams and decrypts its m_data value with the config's public
 * key into decryptedParams. onPreExecute shows a progress dialog. onPostExecute hides the dialog,
 * logs any recorded error and passes both maps to TransferActivity.buildPaymentResult. Both maps
 * start empty, so the result builder always gets non-null maps, even after a failure.
 */
package pl.allelin.p24lib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pl.allelin.p24lib.util.P24Helper;
import pl.allelin.p24lib.util.P24Log;

/**
 * Task to be run on completed single payment on a mobile website in order to
 * collect neccessary session data after filling mobile version of a bank's
 * customer data in a single payment form.
 */
final class PaymentVerifyTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * decrypted params collected during parsing the mobile site content.
	 */
	private Map decryptedParams = new HashMap();

	/**
	 * activity.
	 */
	private TransferActivity activity;
	
	/**
	 * the last registered exception.
	 */
	private Exception lastError;
	
	/**
	 * params collected during parsing the mobile site content.
	 */
	private Map verifiedParams = new HashMap();
	
	/**
	 * config.
	 */
	private final P24Config config;
	
	/**
	 * progress dialog showed while the task is running.
	 */
	private ProgressDialog progressDialog;

	/**
	 * constructor.
	 * @param _activity activity
	 * @param _config config
	 */
	public PaymentVerifyTask(TransferActivity _activity, P24Config _config) {
		this.activity = _activity;
		this.config = _config;
	}

	/**
	 * Only the first string is parsed. The result is true only when the flang form exists,
	 * m_action is "verify", every required input is present and decryption succeeds; any other
	 * case gives false.
	 */
	private Boolean parseVerifyResponse(String... html) {

		// Empty defaults make a missing m_action or m_data input fail the "verify" test instead of
		// throwing.
		String mAction = "";
		String mData = "";
		try {
		    Document doc = Jsoup.parse(html[0]);

		    Element flang = doc.getElementById("flang");
		    if(flang == null) {
		    	return false;
		    }
		    
			Element m_action = flang.select("input[name=m_action]").first();
			if(m_action != null) {
				mAction = m_action.attr("value");
			}
			
			Element m_data = flang.select("input[name=m_data]").first();
			if(m_data != null) {
				mData = m_data.attr("value");
			}
			
			
			if(mAction.equals("verify")) {
				
				Map params = new HashMap();

				Element merchant_id = flang.select("input[name=p24_id_sprzedawcy]").first();
				if(merchant_id != null) {
					params.put("merchant_id", merchant_id.attr("value"));
				}
				
				// A missing required input makes first() return null; the exception thrown there
				// is caught below, so the task returns false.
				String sessionId = flang.select("input[name=p24_session_id]").first().attr("value");
				String sessionIdPostfix = null;
				// The split takes a regex, so the bar is escaped. "abc|7" gives session "abc" and
				// postfix "7"; "abc" or "a|b|c" stay whole with no postfix.
				String[] parts = sessionId.split("\\|");
				if(parts.length == 2){
					sessionId = parts[0];
					sessionIdPostfix = parts[1];
				}
				params.put("session_id", sessionId);
				if(sessionIdPostfix != null) {
					params.put("session_id_postfix", sessionIdPostfix);
				}
				params.put("order_id", flang.select("input[name=p24_order_id]").first().attr("value"));
				params.put("order_id_full", flang.select("input[name=p24_order_id_full]").first().attr("value"));				
				params.put("amount", flang.select("input[name=p24_kwota]").first().attr("value"));
				params.put("currency", flang.select("input[name=p24_waluta]").first().attr("value"));
				params.put("status", flang.select("input[name=p24_status]").first().attr("value"));				
				
				// verifiedParams is set before decryption, so if decryption throws, these fields
				// are kept while decryptedParams stays empty.
				this.verifiedParams = params;
				
				//decrypt
				this.decryptedParams = P24Helper.decryptResponse(mData, this.config.getP24PublicKey());
				
				return true;
			}
			
		} catch (Exception e) {
			P24Log.logException(e);
			lastError = e;
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The parse runs off the UI thread. Calling execute() with no strings throws inside the
		// try block and yields false.
		return parseVerifyResponse(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		//hide progress
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();			
		}
		
		// A missing flang form or a non-verify action returns false without setting lastError, so
		// nothing is logged here.
		if(!result && lastError!=null) {
			P24Log.logError(lastError.getLocalizedMessage(), lastError);
		}
		// The result is built whatever the outcome; the caller tells success apart by the contents
		// of the maps.
		TransferActivity.buildPaymentResult(this.activity, this.verifiedParams, this.decryptedParams);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// If creating or showing the dialog fails, the task still runs; onPostExecute dismisses
		// only a dialog that is showing.
		try {
			progressDialog= new ProgressDialog(activity);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("Przetwarzanie...");
			progressDialog.show();
		} catch (Exception e) {
			P24Log.logException(e);				
		}		
	}
}
