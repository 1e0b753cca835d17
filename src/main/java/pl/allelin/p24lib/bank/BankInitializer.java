/*
 * Process-wide singleton that parses the bundled banks.conf resource into bank configs and hands
 * out copies of the list. loadBankConfigs has to run before getConfigs returns anything. Both
 * methods are synchronized, so a reload and a read do not interleave.
 */
package pl.allelin.p24lib.bank;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import pl.allelin.p24lib.util.P24Helper;
import pl.allelin.p24lib.util.P24Log;

/**
 * Loads the bank configs shipped with the library (banks.conf: "key=value" lines, each bank starting with merchantId).
 */
public final class BankInitializer {

    private static BankInitializer instance;

    private List<P24Helper> configs = new ArrayList<>();

    public static synchronized BankInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new BankInitializer();
        }
        return instance;
    }

    /**
     * Lines before the first merchantId line are ignored; for example "merchantId=X", "a=b",
     * "merchantId=Y" gives two banks, and only X receives a=b.
     */
    public synchronized void loadBankConfigs() {
        List<P24Helper> loaded = new ArrayList<>();
        InputStream input = BankInitializer.class.getResourceAsStream("/pl/allelin/p24lib/banks.conf");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            P24Helper bank = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("merchantId=")) {
                    bank = new P24Helper(line.substring("merchantId=".length()));
                    loaded.add(bank);
                } else if (bank != null) {
                    bank.parseConfigLine(line);
                }
            }
        } catch (Exception e) {
            P24Log.logException(e);
        } finally {
            P24Helper.closeQuietly(input);
        }
        // A new list is assigned instead of clearing the old one, so copies handed out earlier
        // stay unchanged.
        configs = new ArrayList<>();
        for (P24Helper bank : loaded) {
            // Banks that report an incomplete config are dropped.
            if (!bank.isConfigIncomplete()) {
                configs.add(bank);
            }
        }
    }

    public synchronized List<P24Helper> getConfigs() {
        // Returns a copy, so callers cannot change the shared list.
        return new ArrayList<>(configs);
    }
}
