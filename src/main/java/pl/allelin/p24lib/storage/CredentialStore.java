/*
 * Persists one login and password per bank in the app's private file storage, AES-encrypted.
 * saveCredentials joins login and password with a newline, encrypts the text, Base64-encodes it
 * and writes it to a file named from the bank's id; loadCredentials reads that file and reverses
 * each step. encrypt and decrypt rebuild the key from unpackKey on every call, so a file can only
 * be read back under the same key table it was written with. Read failures become a null result,
 * and write failures are logged rather than thrown to the caller.
 */
package pl.allelin.p24lib.storage;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Key;

import javax.crypto.Cipher;

import pl.allelin.p24lib.TransferActivity;
import pl.allelin.p24lib.codec.Base64Codec;
import pl.allelin.p24lib.util.P24Helper;
import pl.allelin.p24lib.util.P24Log;
import pl.allelin.p24lib.bank.IBankConfig;

public final class CredentialStore {

    /**
     * Log entries from this class are tagged with TransferActivity's simple name, so they appear
     * under that activity's tag.
     */
    private final String logTag = TransferActivity.class.getSimpleName();

    /**
     * Returns the Base64 form of the AES ciphertext of the message's UTF-8 bytes. If any step
     * throws, the exception is swallowed without logging and null is returned, so callers must
     * handle null.
     */
    private String encrypt(String message) {
        Key key = P24Helper.createSecretKey(unpackKey(), "AES");
        String encryptedMessage = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(message.getBytes("UTF8"));
            encryptedMessage = Base64Codec.encode(encrypted);
        } catch (Exception ignored) {
        }
        return encryptedMessage;
    }

    /**
     * Inverse of encrypt: Base64-decodes, decrypts with the same key and transformation, and reads
     * the bytes as UTF-8. On any failure, such as input not produced under this key, it logs the
     * exception type and message and returns null.
     */
    private String decrypt(String encrypted) {
        Key key = P24Helper.createSecretKey(unpackKey(), "AES");
        String decryptedText = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(Base64Codec.decode(encrypted));
            decryptedText = new String(bytes, "UTF8");
        } catch (Exception e) {
            P24Log.logDebugWithTag(logTag, "decrypt error: " + e.getClass().getSimpleName() + " " + e.getLocalizedMessage());
        }
        return decryptedText;
    }

    private static String unpackKey() {
        // Zakodowany klucz AES (wartość zastępcza).
        long[] values = new long[]{
                0L,
        };
        return longsToString(values);
    }

    // Każda liczba koduje kolejne znaki jako cyfry w systemie o podstawie 255.
    private static String longsToString(long[] values) {
        // An empty table yields an empty string without entering the loop.
        if (values.length == 0) {
            return "";
        }
        // The capacity of 7 characters per element is only a sizing hint; the builder grows if
        // more digits are produced.
        StringBuilder sb = new StringBuilder(values.length * 7);
        // Elements are walked from last to first, and the digits of each from least significant
        // up. Every digit is inserted at the front, so the result reads from the first element's
        // most significant digit onward. Example: {256} gives 256 % 255 = 1, then 256 / 255 = 1
        // and 1 % 255 = 1, which is two characters of code 1.
        for (int pos = values.length - 1; pos >= 0; pos--) {
            long value = values[pos];
            while (value > 0) {
                // A remainder of 255 is impossible, so every produced character has a code from 0
                // to 254.
                sb.insert(0, (char) (value % 255));
                value = value / 255;
            }
        }
        return sb.toString();
    }


    /**
     * Each bank id maps to its own file through P24Helper.md5Hex, so a later save for the same id
     * replaces that bank's earlier entry.
     */
    private static String fileNameFor(IBankConfig bankConfig) {
    	return P24Helper.md5Hex(bankConfig.getId());
    }

    /**
     * Returns null when the file is missing, when reading or decryption fails, or when the
     * decrypted text does not split into exactly one or two lines.
     */
    public StoredCredentials loadCredentials(IBankConfig bankConfig, Context context) {
        String storeUnitFile = fileNameFor(bankConfig);
        StoredCredentials unit = null;
        FileInputStream fis = null;
        try {
            P24Log.logDebugWithTag(logTag, "próbuję odczytać zapisane dane logowania dla " + bankConfig.getName());
            fis = context.openFileInput(storeUnitFile);
            byte[] unitEncodedBytes = P24Helper.readAll(fis);
            // The file holds Base64 text written by saveCredentials, so the platform default
            // charset turns it back into the string encrypt produced.
            String encodedUnit = new String(unitEncodedBytes);
            String decodedUnit = decrypt(encodedUnit);
            if (decodedUnit != null) {
                // split drops trailing empty strings. A password saved as empty or null is stored
                // as "login\n" and splits to a single element, which the one-element branch maps
                // back to an empty password. A login containing a newline yields more than two
                // parts and is rejected.
                String[] values = decodedUnit.split("\n");
                if (values != null
                        && (values.length == 1 || values.length == 2)) {

                    unit = new StoredCredentials();
                    unit.login = values[0];
                    if (values.length == 2) {
                        unit.password = values[1];
                    } else {
                        unit.password = "";
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            P24Log.logDebugWithTag(logTag, "nie odnaleziono zapisanych danych logowania dla '" + bankConfig.getName() + "'");
            // nie ma żadnego prawidłowego obiektu do zwrócenia
        } catch (Exception e) {
            P24Log.logError(e.getLocalizedMessage(), e);
            P24Log.logDebugWithTag(logTag, "błąd podczas szukania hasła w bankCofig: " + e.getLocalizedMessage());
            // tak samo, nie trzeba nic robić
        } finally {
            // Closes the stream on every exit path, including after a decrypt failure or a
            // malformed entry.
            P24Helper.closeQuietly(fis);
        }
        return unit;
    }

    /**
     * A null password is stored as an empty string. MODE_PRIVATE replaces any existing file for
     * this bank rather than appending.
     */
    public void saveCredentials(IBankConfig bankConfig, StoredCredentials unit, Context context) {
        P24Log.logDebugWithTag(logTag, "saveStoreUnit()");
        String storeUnitFile = fileNameFor(bankConfig);
        String stringToStore = unit.login + "\n" + (unit.password != null ? unit.password : "");
        // When encrypt returns null, the write below throws inside the try. That exception is only
        // logged, so the caller gets no signal that saving failed.
        String encodedUnit = encrypt(stringToStore);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(storeUnitFile, Context.MODE_PRIVATE);
            fos.write(encodedUnit.getBytes());
            P24Log.logDebugWithTag(logTag, "zapisano bank config, plik '" + storeUnitFile + "'");
        } catch (Exception e) {
            P24Log.logError(e.getLocalizedMessage(), e);
        } finally {
            P24Helper.closeQuietly(fos);
        }
    }

}
