package pl.allelin.p24lib.bank;

/**
 * Reads the password out of a bank's SMS and pastes it into the bank page.
 */
public interface BankSmsReader {

    void onSmsReceived(String sender, String body);
}
