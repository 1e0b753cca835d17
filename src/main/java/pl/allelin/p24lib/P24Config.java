package pl.allelin.p24lib;

import android.graphics.Color;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import pl.allelin.p24lib.codec.Base64Codec;
import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Log;

/**
 * Obiekt konfiguracyjny zawierający dane sklepu i ustawienia płatności.
 */
public class P24Config implements Serializable {

    /**
     * Klucz publiczny w formacie PEM.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String P24_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----" +
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRHojev9Rf0Lyb0T2NaoillwGru" +
            "uH9UXdYVW739MqWx9JtRxyiXjhZnfzqhX/yo6OWR+1VADbwA/U2axXnhF5FS5m/v/" +
            "eDqpBLjfcwMCdhV4Zl2NGRp3zn0N8kSCrEe79PHA68HSO2w9QL6d3+HX5KjvdrSDe" +
            "Yx8FAfkXMEzj1eQIDAQAB" +
            "-----END PUBLIC KEY-----";

    /**
     * Wersja API 3.2.
     */
    public static final String P24_API_3_2 = "3.2";

    /**
     * Brak automatycznego zamykania.
     */
    public static int NO_AUTO_FINISH = 0;

    /**
     * Zezwól na płatności kartą.
     */
    public static int P24_CHANNEL_CARDS = 1;

    /**
     * Zezwól na płatności przelewem.
     */
    public static int P24_CHANNEL_TRANSFERS = 2;

    /**
     * Zezwól na płatności 24/7.
     */
    public static int P24_CHANNEL_24_7 = 16;

    /**
     * Zezwól na płatności PBL.
     */
    public static int P24_CHANNEL_PBL = 64;

    /**
     * Wersja LIB.
     */
    public static final String P24_SDK_VERSION = "2.0.5.a";

    /**
     * Static, so it is shared by every config and is not part of the serialized state. It stays
     * null if parsing in the block below fails.
     */
    private static PublicKey publicKey;

    static {
        // Any failure here is only logged, so the class still loads and getP24PublicKey returns
        // null.
        try {
            String publicKeyPEM = P24_PUBLIC_KEY;

            // The marker lines are removed first so that only the key body reaches the decoder.
            if (publicKeyPEM.contains("-----BEGIN PUBLIC KEY-----")) {
                publicKeyPEM = publicKeyPEM.replace("-----BEGIN PUBLIC KEY-----", "");
            }

            if (publicKeyPEM.contains("-----END PUBLIC KEY-----")) {
                publicKeyPEM = publicKeyPEM.replace("-----END PUBLIC KEY-----", "");
            }

            // Decoded with Base64Codec. Whatever changes P24_PUBLIC_KEY must keep its body in a form
            // Base64Codec accepts.
            byte[] decodedKey = Base64Codec.decode(publicKeyPEM.getBytes());

            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(decodedKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // The cast also throws, and is caught below, if the key is not RSA.
            publicKey = (RSAPublicKey) kf.generatePublic(pubKeySpec);
        } catch (Exception e) {
            P24Log.logError(e.getLocalizedMessage(), e);
        }
    }

    private boolean storeLoginData = false;
    /**
     * Default payment time limit. The unit is whatever the consumers of getTimeLimit expect.
     */
    private int timeLimit = 150;

    private boolean readSmsPasswords = false;
    private boolean useMobileStyles = true;
    private boolean dontAskForSaveLoginData = false;

    private String p24ApiVersion = P24_API_3_2;
    private String title = Messages.appName;
    private int api2ActionBarColor = Color.WHITE;
    private int api2ActionBarBottomLineColor = 0xFFFF9285;
    private int api2ActionBarTextColor = Color.BLACK;

    /**
     * Channels are bit flags combined with OR. The default 1 | 2 gives 3, and adding
     * P24_CHANNEL_24_7 gives 3 | 16 = 19.
     */
    private int p24Channel = P24_CHANNEL_CARDS | P24_CHANNEL_TRANSFERS;

    private boolean testMode = false;

    /**
     * 0 (NO_AUTO_FINISH) means the payment is never finished automatically.
     */
    private int autoFinishTimeout = NO_AUTO_FINISH;

    /**
     * Ustawia poziom logowania zdarzeń SDK.
     *
     * @param logLevel poziom logowania
     */
    @SuppressWarnings("WeakerAccess")
    public static void setLogLevel(int logLevel) {
        // Static and delegated to P24Log, so the level applies to the whole SDK rather than to one
        // config.
        P24Log.setLevel(logLevel);
    }

    /**
     * <p>Ustawia środowisko testowe.</p>
     * @param testMode <code>true</code> - środowisko testowe<br>
     *                 <code>false</code> - środowisko produkcyjne
     */
    @SuppressWarnings("SameParameterValue")
    public void enableTestMode(boolean testMode) {
        // Only switches the host returned by getP24Url. The default false selects production.
        this.testMode = testMode;
    }

    /**
     * @return kolor dolnej krawędzi belki narzędzi.
     */
    public int getApi2ActionBarBottomLineColor() {
        return api2ActionBarBottomLineColor;
    }

    /**
     * @return kolor tła belki narzędzi.
     */
    public int getApi2ActionBarColor() {
        return api2ActionBarColor;
    }

    /**
     * @return kolor tekstu i przycisków belki narzędzi.
     */
    public int getApi2ActionBarTextColor() {
        return api2ActionBarTextColor;
    }

    /**
     * @return czas, po którym płatność zostanie automatycznie zakończona, 0 - bez automatycznego zakończenia.
     */
    public int getAutoFinishTimeout() {
        return autoFinishTimeout;
    }

    public String getCrc() {
        return crc;
    }

    public String getFullP24Url() {
        // getP24Url already ends with a slash, so this yields the base address followed directly
        // by "trnDirect".
        return getP24Url() + "trnDirect";
    }

    private String crc;
    private String merchantId;

    @SuppressWarnings("WeakerAccess")
    public String getMerchantId() {
        return merchantId;
    }

    public String getP24ApiVersion() {
        return p24ApiVersion;
    }

    @SuppressWarnings("WeakerAccess")
    public int getP24Channel() {
        return p24Channel;
    }

    public PublicKey getP24PublicKey() {
        // May be null when the embedded key could not be parsed at class load.
        return publicKey;
    }

    /**
     * Zwraca domyślny url serwisu płatności zależnie od wybranego środowiska.
     * @return url serwisu płatności
     */
    public String getP24Url() {
        // Both hosts end with a slash, because callers append path segments directly.
        return testMode ? "https://sandbox.przelewy24.pl/" : "https://secure.przelewy24.pl/";
    }

    /**
     * Zwraca url żądania transakcji dla podanego identyfikatora, a gdy go brak - url domyślny.
     * @return url żądania transakcji
     */
    public String getP24Url(String sessionId) {
        // A null or empty sessionId gives the bare base URL. For "abc" it gives the base URL plus
        // "trnRequest/abc".
        return sessionId != null && !sessionId.equals("") ? getP24Url() + "trnRequest/" + sessionId : getP24Url();
    }

    /**
     * @return wartość flagi czytania haseł SMS
     */
    public boolean getReadSmsPasswords() {
        return readSmsPasswords;
    }

    /**
     * @return wartość flagi zapisu danych logowania
     */
    @SuppressWarnings("WeakerAccess")
    public boolean getStoreLoginData() {
        return storeLoginData;
    }

    /**
     * Zwraca limit czasu na dokonanie płatności.
     *
     * @return limit czasu
     */
    @SuppressWarnings("WeakerAccess")
    public int getTimeLimit() {
        return timeLimit;
    }

    /**
     * Zwraca tytuł.
     *
     * @return tytuł
     */
    @SuppressWarnings("WeakerAccess")
    public String getTitle() {
        return title;
    }

    /**
     * Czy nie pytać o zapisanie danych logowania?
     *
     * @return <code>true</code> - nie pytaj
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isDontAskForSaveLoginData() {
        return dontAskForSaveLoginData;
    }

    /**
     * Czy włączone jest środowisko testowe?
     *
     * @return <code>true</code> wersja testowa
     */
    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Czy używać stylów mobilnych?
     *
     * @return true/false
     */
    @SuppressWarnings("unused")
    public boolean isUseMobileStyles() {
        return useMobileStyles;
    }

    /**
     * @param api2ActionBarBottomLineColor kolor dolnej krawędzi belki narzędzi.
     */
    public void setApi2ActionBarBottomLineColor(int api2ActionBarBottomLineColor) {
        this.api2ActionBarBottomLineColor = api2ActionBarBottomLineColor;
    }

    /**
     * @param api2ActionBarColor kolor tła belki narzędzi.
     */
    public void setApi2ActionBarColor(int api2ActionBarColor) {
        this.api2ActionBarColor = api2ActionBarColor;
    }

    /**
     * @param api2ActionBarTextColor kolor tekstu i przycisków belki narzędzi.
     */
    public void setApi2ActionBarTextColor(int api2ActionBarTextColor) {
        this.api2ActionBarTextColor = api2ActionBarTextColor;
    }

    /**
     * Ustawia czas, po którym płatność zostanie automatycznie zakończona.
     *
     * @param autoFinishTimeout czas, 0 - bez automatycznego zakończenia.
     */
    public void setAutoFinishTimeout(int autoFinishTimeout) {
        this.autoFinishTimeout = autoFinishTimeout;
    }

    /**
     * Ustawia klucz CRC.
     *
     * @param crc klucz crc
     */
    public void setCrc(String crc) {
        this.crc = crc;
    }

    /**
     * Czy nie pytać o zapisanie danych logowania?
     *
     * @param dontAskForSaveLoginData <code>true</code> - nie pytaj
     */
    @SuppressWarnings("unused")
    public void setDontAskForSaveLoginData(boolean dontAskForSaveLoginData) {
        this.dontAskForSaveLoginData = dontAskForSaveLoginData;
    }

    /**
     * Ustawia identyfikator sprzedawcy.
     *
     * @param merchantId merchantId
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Ustawia dozwolone kanały płatności.
     *
     * @param p24Channel kanały
     */
    public void setP24Channel(int p24Channel) {
        this.p24Channel = p24Channel;
    }

    /**
     * Ustaw flagę czytania haseł SMS
     *
     * @param readSmsPasswords wartość flagi
     */
    public void setReadSmsPasswords(boolean readSmsPasswords) {
        this.readSmsPasswords = readSmsPasswords;
    }

    /**
     * Ustaw flagę zapisu danych logowania
     *
     * @param storeLoginData wartość flagi
     */
    public void setStoreLoginData(boolean storeLoginData) {
        this.storeLoginData = storeLoginData;
    }

    /**
     * Ustawia limit czasu na dokonanie płatności.
     *
     * @param timeLimit limit czasu
     */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * Czy używać stylów mobilnych?
     *
     * @param useMobileStyles true/false
     */
    @SuppressWarnings("SameParameterValue")
    public void setUseMobileStyles(boolean useMobileStyles) {
        this.useMobileStyles = useMobileStyles;
    }

}
