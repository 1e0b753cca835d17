package pl.allelin.p24lib.bank;

/**
 * Receives the events of a bank page (TransferActivity implements it).
 */
public interface BankConfigListener {

    void onBankPageOpened(IBankConfig bankConfig);

    void onLoginEntered(String login);

    void onSmsPasswordPasted();
}
