/*
 * Holds every UI text as a constant computed once when the class loads. Each text is written in
 * Polish and passed through translate, which substitutes a fixed English text only when the
 * default locale's language is English. Because this happens during static initialization, the
 * values follow the locale in effect at class-load time, not later locale changes.
 */
package pl.allelin.p24lib.text;

import java.util.Locale;

/**
 * Teksty interfejsu. Polskie teksty są zamieniane na angielskie, gdy
 * domyślnym językiem urządzenia jest angielski.
 */
public final class Messages {

	/**
	 * This field must stay declared above the constants. Static fields initialize in textual order
	 * and translate reads this one, so moving it below would leave it null while the constants are
	 * built, and class initialization would fail.
	 */
	private static String language = Locale.getDefault()
			.getLanguage();

	/*
	 * ===== Alfabetycznie =========================================
	 */

	public static final String
			alarmBezpieczenstwa = translate("Alarm bezpieczeństwa!"),
			appName = translate("Przelewy24"),
			askSaveLogin = translate("Zapisywać login i hasło?"),
			autoPasteSms = translate("Automatyczne wklejanie hasła sms"),
			backToApp = translate("Wrócić do aplikacji?"),
			backToMethods = translate("Powrót do listy form płatności"),
			cancel = translate("Anuluj"),
			certificateWarning = translate("Wystąpił problem z certyfiaktem zabezpieczeń tej strony. Certyfikat nie jest zaufany!"),
			changeBank = translate("Zmień bank"),
			changeBankError = translate("Błąd podczas zmiany banku. Płatność nie została zrealizowana. Spróbuj ponownie."),
			checkInternet = translate("Sprawdź połączenie z Internetem"),
			closeAfterPayment = translate("Po wykonaniu przelewu zamknij okno banku"),
			closeBankWindow = translate("Zamknij okno banku"),
			confirm = translate("Potwierdź"),
			confirmBackToMethods = translate("Czy na pewno chcesz wrócić do listy form płatności?"),
			confirmCloseBank = translate("Czy na pewno chcesz zamknąć stronę banku?"),
			confirmRemoveLogin = translate("Czy na pewno chcesz usunąć zapisane dane logowania?"),
			continueButton = translate("Kontynuuj"),
			dontAsk = translate("Nie pytaj"),
			enterFullPassword = translate("Podaj pełne hasło"),
			finish = translate("Zakończ"),
			finishTransactionButton = translate("Zakończ transakcję"),
			loading = translate("Ładowanie…"),
			no = translate("Nie"),
			noSavedLogins = translate("Nie zapisano danych logowania\ndla żadnego banku"),
			notNow = translate("Nie teraz"),
			ok = translate("OK"),
			options = translate("Opcje"),
			pageLoadError = translate("Błąd ładowania strony"),
			paymentDelayedInfo = translate("Jeżeli dokonałeś wpłaty, to zostanie ona zaksięgowana w późniejszym terminie. Sprawdź status wpłaty w aplikacji za jakiś czas."),
			paymentError = translate("Błąd podczas wykonywania płatności. Płatność nie została zrealizowana."),
			remove = translate("Usuń"),
			savedLoginDataLabel = translate("Zapisane dane logowania:"),
			saveLoginData = translate("Zapisywanie danych logowania"),
			saveLoginExplanation = translate("Aby ułatwić wykonywanie przelewów, aplikacja może zapamiętać Twoje dane logowania do banku."),
			showPassword = translate("pokaż hasło"),
			smsPasted = translate("Hasło SMS zostało wklejone do formularza."),
			transactionFinishTitle = translate("Zakończenie transakcji"),
			tryAgain = translate("Spróbuj ponownie"),
			unknownError = translate("Wystąpił błąd. Płatność nie została zrealizowana. Spróbuj ponownie."),
			useMobileVersion = translate("Używaj mobilnych stylów na stronach banków"),
			verificationError = translate("Błąd podczas weryfikacji wyniku transakcji"),
			wait = translate("Czekaj"),
			yes = translate("Tak");

	/**
	 * Zwraca tłumaczenie stringa na podstawie domyślnego języka.
	 * 
	 * @param original
	 *            oryginalny polski tekst
	 * @return angielski odpowiednik, gdy domyślnym językiem jest angielski;
	 *         w przeciwnym razie tekst oryginalny
	 */
	private static String translate(String original) {

		// Tłumaczenie tylko wtedy, gdy domyślnym językiem jest angielski.
		if (language.equals("pl")
				|| !language.equals("en")) {
			// The condition reduces to "language is not en". For example, "de" or "pl" returns the
			// Polish text unchanged, while both en_US and en_GB report "en" and continue to the
			// lookup below.
			return original;
		}

		// Lookup uses exact equality on the whole text, so each key must match its constant's
		// literal character for character. Each constant above has a branch here, and because the
		// keys are distinct, their order does not matter. A new constant needs its own branch, or
		// English users see the Polish text.
		if (original.equals("Usuń"))
			return "Remove";
		if (original.equals("Opcje"))
			return "Options";
		// This maps to itself; the fallback at the end would return the same value.
		if (original.equals("Przelewy24"))
			return "Przelewy24";
		// The key includes the line break from noSavedLogins, while the English text is a single
		// line.
		if (original.equals("Nie zapisano danych logowania\ndla żadnego banku"))
			return "No saved login data to any bank";
		if (original.equals("Automatyczne wklejanie hasła sms"))
			return "Automatically paste sms password";
		if (original.equals("Zapisywanie danych logowania"))
			return "Save bank login data";
		if (original.equals("Używaj mobilnych stylów na stronach banków"))
			return "Use mobile styles on bank pages";
		if (original.equals("Zapisane dane logowania:"))
			return "Saved login data:";
		if (original.equals("Zapisywać login i hasło?"))
			return "Save your login and password?";
		if (original.equals("Aby ułatwić wykonywanie przelewów, aplikacja może zapamiętać Twoje dane logowania do banku."))
			return "To simplify transactions, application could save your bank login data.";
		if (original.equals("Tak"))
			return "Yes";
		if (original.equals("Nie"))
			return "No";
		if (original.equals("Nie teraz"))
			return "Not now";
		if (original.equals("Nie pytaj"))
			return "Don't ask";
		if (original.equals("pokaż hasło"))
			return "Show password";
		if (original.equals("OK"))
			return "OK";
		if (original.equals("Hasło SMS zostało wklejone do formularza."))
			return "An SMS password was pasted into form";
		// Both the key and the constant use the single ellipsis character, not three dots; a key
		// typed with three dots would no longer match.
		if (original.equals("Ładowanie…"))
			return "Loading…";
		if (original.equals("Zmień bank"))
			return "Change bank";
		if (original.equals("Zakończ transakcję"))
			return "Finish transaction";
		if (original.equals("Zakończenie transakcji"))
			return "Transaction finish";
		// This matches only the bare text. "Zakończ transakcję" is caught by its own branch,
		// because equals compares whole strings, not prefixes.
		if (original.equals("Zakończ"))
			return "Finish";
		if (original.equals("Alarm bezpieczeństwa!"))
			return "Security alert!";
		// The key is copied exactly from certificateWarning's literal, so any edit to that literal
		// must be made here too.
		if (original.equals("Wystąpił problem z certyfiaktem zabezpieczeń tej strony. Certyfikat nie jest zaufany!"))
			return "A problem with certificate on this page occurred. An certificate is no trusted!";
		if (original.equals("Kontynuuj"))
			return "Continue";
		if (original.equals("Anuluj"))
			return "Cancel";
		if (original.equals("Zamknij okno banku"))
			return "Close bank page";
		if (original.equals("Potwierdź"))
			return "Confirm";
		if (original.equals("Czy na pewno chcesz zamknąć stronę banku?"))
			return "Are you sure that you want to close bank page?";
		if (original.equals("Po wykonaniu przelewu zamknij okno banku"))
			return "Close bank page after payment";
		if (original.equals("Podaj pełne hasło"))
			return "Enter a full password";
		if (original.equals("Czy na pewno chcesz usunąć zapisane dane logowania?"))
			return "Are you sure that you want to remove saved bank login data?";
		if (original.equals("Błąd podczas wykonywania płatności. Płatność nie została zrealizowana."))
			return "An error during payment occurred.";
		if (original.equals("Błąd podczas zmiany banku. Płatność nie została zrealizowana. Spróbuj ponownie."))
			return "An error during changing bank occurred. Please try again.";
		if (original.equals("Czy na pewno chcesz wrócić do listy form płatności?"))
			return "Back to payment methods list?";
		if (original.equals("Sprawdź połączenie z Internetem"))
			return "Check the Iternet conection";
		if (original.equals("Błąd podczas weryfikacji wyniku transakcji"))
			return "An error during transaction verification occured";
		if (original.equals("Wystąpił błąd. Płatność nie została zrealizowana. Spróbuj ponownie."))
			return "An error occurred. Please try again later";
		if (original.equals("Błąd ładowania strony"))
			return "Page loading error";
		if (original.equals("Spróbuj ponownie"))
			return "Try again";
		if (original.equals("Powrót do listy form płatności"))
			return "Back to payment methods";
		// Long keys like this one must be kept identical to paymentDelayedInfo's literal, or the
		// Polish text is shown in English mode.
		if (original.equals("Jeżeli dokonałeś wpłaty, to zostanie ona zaksięgowana w późniejszym terminie. Sprawdź status wpłaty w aplikacji za jakiś czas."))
			return "If you done a payment, it will be completed later. Please check a payment satus in the application in a while.";
		if (original.equals("Wrócić do aplikacji?"))
			return "Back to the application?";
		if (original.equals("Czekaj"))
			return "Wait";
		// Reached for any text without a branch, which is then returned in Polish even when the
		// language is English.
		return original;
	} // translate()

}
