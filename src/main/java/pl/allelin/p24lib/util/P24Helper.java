package pl.allelin.p24lib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import pl.allelin.p24lib.bank.BankConfigListener;
import pl.allelin.p24lib.bank.BankSmsReader;
import pl.allelin.p24lib.bank.IBankConfig;
import pl.allelin.p24lib.codec.Base64Codec;
import pl.allelin.p24lib.text.Messages;

/**
 * Low lever crypto, hash and string functions essential to computation of data
 * beetween P24Lib agent and Przelewy24.pl payment gateway.
 */
public class P24Helper implements IBankConfig, BankSmsReader {

	/**
	 * bank friendly name.
	 */
	private String bankFriendlyName;

	/**
	 * regex used for scanning SMS message to build payment URL.
	 */
	private String bankSmsRegex;

	/**
	 * SMS regex group used by sending class for payment URL assembly.
	 */
	private int bankSmsRegexGroup = 1;

	/**
	 * sender of SMS used as a condition to compare while scanning SMS messages.
	 */
	private String bankSmsSender;
	/**
	 * bank transfer url address.
	 */
	private String bankUrl;
	/**
	 * mobile transfer - the URL of the payments dispatcher.
	 */
	private String bankUrlTransfer;
	

	/**
	 * merchant id.
	 */
	private String merchantId;

	/**
	 * flag indicating that a desktop user agent should be used on mobile for
	 * this bank.
	 */
	private boolean useDesktopUserAgent;

	private static final String JS_INTERFACE_NAME = "P24Bank";

	private static final String MOBILE_STYLES_SCRIPT = "(function(){var m=document.createElement('meta');m.name='viewport';m.content='width=device-width,initial-scale=1';document.head.appendChild(m);})()";

	private static final String LOGIN_HOOK_SCRIPT = "(function(){var p=document.querySelector('input[type=password]');if(p&&p.form&&window." + JS_INTERFACE_NAME + "){p.form.addEventListener('submit',function(){var l=p.form.querySelector('input[type=text],input[type=email]');" + JS_INTERFACE_NAME + ".onLoginEntered(l?l.value:'');});}})()";

	private static final String WRITE_CREDENTIALS_SCRIPT = "(function(){var p=document.querySelector('input[type=password]');if(p){var l=p.form&&p.form.querySelector('input[type=text],input[type=email]');if(l){l.value=%s;}p.value=%s;}})()";

	private static final String PASTE_SMS_SCRIPT = "(function(){var e=document.activeElement;if(e&&e.tagName=='INPUT'){e.value=%s;}})()";

	private WebView webView;

	private BankConfigListener listener;

	private boolean useMobileStyles;

	/**
	 * constructor.
	 * 
	 * @param merchant_id
	 *            merchant id
	 */
	public P24Helper(String merchant_id) {
		this.merchantId = merchant_id;
	}

	/**
	 * computes a signature.
	 * 
	 * @param sessionId
	 *            session id
	 * @param id
	 *            id
	 * @param amount
	 *            amount
	 * @param currency
	 *            currency
	 * @param crc
	 *            crc
	 * @return signature
	 */
	public static String computeSignature(String sessionId, String id,
			String amount, String currency, String crc) {
		try {
			String input = sessionId + "|" + id + "|" + amount + "|" + currency
					+ "|" + crc;
			byte[] bytesOfMessage = input.getBytes("UTF-8");

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(bytesOfMessage);

			StringBuffer buf = new StringBuffer();
			// two hex digits per byte, keeping the leading zero
			for (int i = 0; i < digest.length; ++i) {
				buf.append(Integer.toHexString(digest[i] & 0xFF | 0x100)
						.substring(1, 3));
			}

			return buf.toString();
		} catch (Throwable e) {
			throw P24Helper.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * rethrows a throwable without declaring it.
	 * 
	 * @param thrown
	 *            throwable to rethrow
	 * @return never returns
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * build HTTP query string.
	 * 
	 * @param values
	 *            values
	 * @return query string
	 */
	public static String buildQueryString(Map values) {
		StringBuilder builder = new StringBuilder();
		Set<String> keys = values.keySet();
		for (String key : keys) {
			builder.append("&" + key + "=" + values.get(key));
		}
		return builder.substring(1);
	}

	/**
	 * closes without exceptions.
	 * 
	 * @param output
	 *            closeable object
	 */
	public static void closeQuietly(Closeable output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (Exception ioe) {
			// ignore
		}
	}

	/**
	 * reads bytes from an input stream.
	 * 
	 * @param input
	 *            inputstream
	 * @return output array
	 * @throws IOException
	 *             when reading stream error occurs
	 */
	public static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while (-1 != (n = input.read(buffer, 0, buffer.length))) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	/**
	 * converts bytes to string.
	 * 
	 * @param bytes
	 *            bytes
	 * @param charsetName
	 *            charset name
	 * @return string
	 */
	public static String bytesToString(byte[] bytes, String charsetName) {
		try {
			return bytes == null ? null : new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw wrapEncodingError(charsetName, e);
		}
	}

	/**
	 * converts string to bytes.
	 * 
	 * @param input
	 *            input
	 * @param charsetName
	 *            charset name
	 * @return bytes
	 */
	public static byte[] stringToBytes(String input, String charsetName) {
		try {
			return input == null ? null : input.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			throw wrapEncodingError(charsetName, e);
		}
	}

	private static IllegalStateException wrapEncodingError(String charsetName,
			UnsupportedEncodingException e) {
		return new IllegalStateException(charsetName + ": " + e);
	}

	/**
	 * decrypts a response.
	 * 
	 * @param input
	 *            input
	 * @param key
	 *            key
	 * @return decrypted response
	 * @throws UnsupportedEncodingException
	 *             exception
	 * @throws InvalidKeyException
	 *             exception
	 * @throws NoSuchAlgorithmException
	 *             exception
	 * @throws NoSuchProviderException
	 *             exception
	 * @throws BadPaddingException
	 *             exception
	 * @throws IllegalBlockSizeException
	 *             exception
	 * @throws NoSuchPaddingException
	 *             exception
	 */
	public static HashMap decryptResponse(String input, PublicKey key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
		cipher.init(Cipher.DECRYPT_MODE, key);

		int i = 0;
		byte[] data = new byte[input.length() / 2];
		for (int j = 0; j < input.length();) {
			data[i] = (byte) (Character.digit(input.charAt(j++), 16) << 4);
			data[i] += (byte) Character.digit(input.charAt(j++), 16);
			i++;
		}

		byte[] utf8 = cipher.doFinal(data);
		String value = new String(utf8, "UTF8");
		String[] parts = value.split("\\|");
		HashMap result = new HashMap();
		if (parts.length == 5) {
			result.put("session_id", parts[0]);
			result.put("order_id", parts[1]);
			result.put("status", parts[2]);
			result.put("amount", parts[3]);
			result.put("currency", parts[4]);
		} else if (parts.length == 6) {
			result.put("session_id", parts[0]);
			result.put("session_id_postfix", parts[1]);
			result.put("order_id", parts[2]);
			result.put("status", parts[3]);
			result.put("amount", parts[4]);
			result.put("currency", parts[5]);
		}
		return result;
	}

	/**
	 * creates a secret key.
	 * 
	 * @param key
	 *            key
	 * @param algorithm
	 *            algorithm
	 * @return key secret
	 */
	public static Key createSecretKey(String key, String algorithm) {
		byte[] encodedKey = Base64Codec.decode(key);
		return new SecretKeySpec(encodedKey, 0, encodedKey.length,
				algorithm);
	}

	/**
	 * computes a MD5 string.
	 * 
	 * @param input
	 *            input - a string
	 * @return MD5 string
	 */
	public static String md5Hex(String input) {
		String result = null;
		MessageDigest digester;

		try {
			digester = MessageDigest.getInstance("MD5");
			digester.update(input.getBytes("UTF-8"));
			result = new BigInteger(1, digester.digest()).toString(16);
			while (result != null && result.length() < 32) {
				result = "0" + result;
			}
		} catch (NoSuchAlgorithmException e) {
			P24Log.logException(e);
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			P24Log.logException(e);
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * fetches a content of a given url.
	 * 
	 * @param urlString
	 *            the url to fetch
	 * @return content of a given URL
	 */
	public static String fetchUrlContent(String urlString) {
		StringBuffer buffer = null;
		String inputLine = null;

		try {
			URL url = new URL(urlString.replace(" ", "%20"));
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			InputStream is = connection.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			inputLine = in.readLine();
			buffer = new StringBuffer();
			while (inputLine != null) {
				buffer.append(inputLine);
				inputLine = in.readLine();
			}
			in.close();

		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			P24Log.logException(e);
			return null;
		}

		return buffer.toString();

	}

	/**
	 * Displays the alert dialog with the "OK" and "CANCEl" button.
	 * 
	 * @param context
	 *            context
	 * @param message
	 *            message text
	 * @param title
	 *            title
	 * @param confirmButtonLabel
	 *            positive (OK) button label
	 * @param onConfirmButtonClickListener
	 *            positive (OK) button click listener
	 * @param cancelButtonLabel
	 *            negative (cancel) button label
	 * @param onCancelButtonClickListener
	 *            negative (cancel) button click listener
	 * @return alert dialog
	 */
	public static AlertDialog showAlertDialog(Context context, String message,
			String title, String confirmButtonLabel,
			DialogInterface.OnClickListener onConfirmButtonClickListener,
			String cancelButtonLabel,
			DialogInterface.OnClickListener onCancelButtonClickListener) {
		AlertDialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(
				confirmButtonLabel == null ? Messages.ok
						: confirmButtonLabel, new CustomPositiveListener(
						onConfirmButtonClickListener));
		builder.setNegativeButton(
				cancelButtonLabel == null ? Messages.cancel
						: cancelButtonLabel, new CustomNegativeListener(
						onCancelButtonClickListener));

		if (title != null && !"".equals(title)) {
			builder.setTitle(title);
		}

		dialog = builder.create();
		dialog.show();

		return dialog;
	}

	/**
	 * shows a message dialog with the "OK" button.
	 * 
	 * 
	 * @param context
	 *            activity
	 * @param message
	 *            message to display
	 * @param title
	 *            title
	 * @param onConfirmButtonClickListener
	 *            on confirm button click listener
	 * @return message dialog
	 */
	public static Dialog showMessageDialog(Context context, String message,
			String title,
			DialogInterface.OnClickListener onConfirmButtonClickListener) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setPositiveButton(Messages.ok,
				new CustomPositiveListener(onConfirmButtonClickListener));

		if (title != null && !"".equals(title)) {
			builder.setTitle(title);
		}

		dialog = builder.create();
		dialog.show();

		return dialog;
	}

	private static final String PREFERENCES_NAME = "P24LibPreferences";

	/**
	 * gets the shared preferences of the library.
	 */
	private static final SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	private static final String CREDENTIALS_ACTION = "credentials_action";

	private static final String SMS_ACTION = "sms_action";

	private static final String MOBILE_STYLES = "mobile_styles";

	/**
	 * gets the credentials action (0 by default).
	 * 
	 * @param context
	 *            activity
	 * @return credentials action.
	 */
	public static int getCredentialsAction(Context context) {
		return getPreferences(context).getInt(CREDENTIALS_ACTION, 0);
	}

	/**
	 * sets the credentials action.
	 * 
	 * @param context
	 *            activity context
	 * @param action
	 *            credentials action
	 */
	public static void setCredentialsAction(Context context, int action) {
		final SharedPreferences preferences = getPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(CREDENTIALS_ACTION, action);
		editor.commit();
	}

	/**
	 * gets the SMS action (1 by default).
	 * 
	 * @param context
	 *            activity context
	 * @return sms action
	 */
	public static int getSmsAction(Context context) {
		return getPreferences(context).getInt(SMS_ACTION, 1);
	}

	/**
	 * sets the SMS action.
	 * 
	 * @param context
	 *            activity context
	 * @param sms_action
	 *            sms action
	 */
	public static void setSmsAction(Context context, int sms_action) {
		final SharedPreferences preferences = getPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SMS_ACTION, sms_action);
		editor.commit();
	}

	/**
	 * gets moble styles possibility - did user agreed to use the mobile styles
	 * (0 by default).
	 * 
	 * @param context
	 *            activitycontext
	 * @return peristed mobile styles
	 */
	public static int getMobileStyles(Context context) {
		return getPreferences(context).getInt(MOBILE_STYLES, 0);
	}

	/**
	 * sets the mobile styles possibility.
	 * 
	 * @param context
	 *            activity context
	 * @param action
	 *            mobile styles value
	 */
	public static void setMobileStyles(Context context, int action) {
		final SharedPreferences preferences = getPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(MOBILE_STYLES, action);
		editor.commit();
	}

	/**
	 * converts from dp units to pixels.
	 * 
	 * @param context
	 *            activity
	 * @param dp
	 *            dips
	 * @return pixels
	 */
	public static int dpToPixels(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((dp * scale) + 0.5f);
	}

	/**
	 * getter.
	 * 
	 * @return sms regex
	 */
	public String getBankSmsRegex() {
		return bankSmsRegex;
	}

	/**
	 * getter.
	 * 
	 * @return sms regex group
	 */
	public int getBankSmsRegexGroup() {
		return bankSmsRegexGroup;
	}

	/**
	 * getter.
	 * 
	 * @return sms sendre number
	 */
	public String getBankSmsSender() {
		return bankSmsSender;
	}

	/**
	 * parses a config line.
	 * 
	 * @param line
	 *            config line
	 */
	public void parseConfigLine(String line) {
		if (line != null) {
			String[] splitted = line.split("=", 2);
			if (splitted.length > 1) {
				if ("bankFriendlyName".equals(splitted[0])) {
					bankFriendlyName = splitted[1];
				} else if ("bankUrl".equals(splitted[0])) {
					bankUrl = splitted[1];
				} else if ("bankUrlTransfer".equals(splitted[0])) {
					bankUrlTransfer = splitted[1];
				} else if ("bankSmsSender".equals(splitted[0])) {
					bankSmsSender = splitted[1];
				} else if ("bankSmsRegex".equals(splitted[0])) {
					bankSmsRegex = splitted[1];
				} else if ("bankSmsRegexGroup".equals(splitted[0])) {
					try {
						bankSmsRegexGroup = Integer.parseInt(splitted[1]);
					} catch (Exception e) {
						// ignore - use default regex group
					}
				}

				// set a desktop user agent
				else if ("useDesktopUserAgent".equals(splitted[0])) {

					useDesktopUserAgent = Boolean.parseBoolean(splitted[1]);
				}
			}
		}
	}

	/**
	 * getter.
	 * 
	 * @return merchant id.
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * getter.
	 * 
	 * @return friendly name.
	 */
	public String getBankFriendlyName() {
		return bankFriendlyName;
	}

	/**
	 * getter.
	 * 
	 * @return bank payment form URL.
	 */
	public String getBankUrl() {
		return bankUrl;
	}

	/**
	 * getter.
	 * 
	 * @return bank payment URL
	 */
	public String getBankUrlTransfer() {
		return bankUrlTransfer;
	}

	/**
	 * return flag indicating that a desktop user agent should be used on mobile
	 * for this bank.
	 * 
	 * @return flag indicating that a desktop user agent should be used on
	 *         mobile for this bank
	 */
	public boolean isUseDesktopUserAgent() {
		return useDesktopUserAgent;
	}

	/**
	 * check if current configuration is incomplete.
	 * 
	 * @return true if config is incomplete
	 */
	public boolean isConfigIncomplete() {
		return this.merchantId == null || this.merchantId.equals("")
				|| this.bankFriendlyName == null
				|| this.bankFriendlyName.equals("")
				|| (this.bankUrl == null || this.bankUrl.equals(""))
					&& (this.bankUrlTransfer == null || this.bankUrlTransfer.equals(""));
	}

	public void setUseMobileStyles(boolean useMobileStyles) {
		this.useMobileStyles = useMobileStyles;
	}

	@Override
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void setListener(BankConfigListener listener) {
		this.listener = listener;
	}

	@Override
	public void doInitActions() {
		if (useMobileStyles) {
			runScript(MOBILE_STYLES_SCRIPT);
		}
		runScript(LOGIN_HOOK_SCRIPT);
	}

	@Override
	public void onBankUrlLoaded(String url) {
		listener.onBankPageOpened(this);
	}

	@Override
	public void writeCredentials(String login, String password) {
		runScript(String.format(WRITE_CREDENTIALS_SCRIPT, JSONObject.quote(login), JSONObject.quote(password)));
	}

	@Override
	public BankSmsReader getBankSmsReader() {
		return TextUtils.isEmpty(bankSmsRegex) ? null : this;
	}

	@Override
	public Object getJsInterface() {
		return this;
	}

	@Override
	public String getJsInterfaceName() {
		return JS_INTERFACE_NAME;
	}

	@Override
	public String getId() {
		return merchantId;
	}

	@Override
	public String getName() {
		return bankFriendlyName;
	}

	@Override
	public boolean useDesktopUserAgent() {
		return useDesktopUserAgent;
	}

	@JavascriptInterface
	public void onLoginEntered(String login) {
		listener.onLoginEntered(login);
	}

	@Override
	public void onSmsReceived(String sender, String body) {
		if (bankSmsSender != null && !bankSmsSender.equalsIgnoreCase(sender)) {
			return;
		}
		Matcher matcher = Pattern.compile(bankSmsRegex).matcher(body);
		if (matcher.find()) {
			runScript(String.format(PASTE_SMS_SCRIPT, JSONObject.quote(matcher.group(bankSmsRegexGroup))));
			listener.onSmsPasswordPasted();
		}
	}

	private void runScript(String script) {
		if (webView != null) {
			webView.loadUrl("javascript:" + script);
		}
	}

}
