/*
 * Maps numeric payment result codes to statuses that carry a Polish description. getStatusByCode
 * turns a code into its constant and falls back to UNKNOWN for any code with no match.
 */
package pl.allelin.p24lib;

/**
 * Statusy wyniku płatności z kodem i opisem.
 */
public enum P24PaymentResultStatus {

    /**
     * OK is the only constant with code 200. The others use small numbers or -1.
     */
    OK(200, "OK"),

    /**
     * Each ERR constant's code equals the digits in its name, for example ERR49 has code 49. All
     * codes are distinct, so a lookup by code can match at most one constant.
     */
    ERR00(0, "Nieprawidłowe wywołanie skryptu."),
    ERR01(1, "Nie uzyskano od sklepu potwierdzenia odebrania odpowiedzi autoryzacyjnej."),
    ERR02(2, "Nie uzyskano odpowiedzi autoryzacyjnej."),
    ERR03(3, "To zapytanie było już przetwarzane."),
    ERR04(4, "Zapytanie autoryzacyjne niekompletne lub niepoprawne."),
    ERR05(5, "Nie udało się odczytać konfiguracji sklepu internetowego."),
    ERR06(6, "Nieudany zapis zapytania autoryzacyjnego."),
    ERR07(7, "Inna osoba dokonuje płatności."),
    ERR08(8, "Nieustalony status połączenia ze sklepem."),
    ERR09(9, "Przekroczono dozwoloną liczbę poprawek danych."),
    ERR10(10, "Nieprawidłowa kwota transakcji!"),
    ERR49(49, "Zbyt wysoki wynik oceny ryzyka transakcji."),
    ERR51(51, "Nieprawidłowe wywołanie strony."),
    ERR52(52, "Błędna informacja zwrotna o sesji!"),
    ERR53(53, "Błąd transakcji !"),
    ERR54(54, "Niezgodność kwoty transakcji!"),
    ERR55(55, "Nieprawidłowy kod odpowiedzi!"),
    ERR56(56, "Nieprawidłowa karta."),
    ERR57(57, "Niezgodność flagi TEST!"),
    ERR58(58, "Nieprawidłowy numer sekwencji!"),
    ERR59(59, "Nieprawidłowa waluta transakcji!"),

    ERR101(101, "Błąd wywołania strony."),
    ERR102(102, "Minął czas na dokonanie transakcji"),
    ERR103(103, "Nieprawidłowa kwota przelewu."),
    ERR104(104, "Transakcja oczekuje na potwierdzenie."),
    ERR105(105, "Transakcja dokonana po dopuszczalnym czasie."),

    /**
     * ERR161 and ERR162 are separate codes although their descriptions differ only by a final
     * period.
     */
    ERR161(161, "Żądanie transakcji przerwane przez użytkownika."),
    ERR162(162, "Żądanie transakcji przerwane przez użytkownika"),

    /**
     * UNKNOWN uses -1, so getStatusByCode(-1) and a failed lookup both yield UNKNOWN.
     */
    UNKNOWN(-1, "Nieznany błąd");

    /**
     * Public and final, so the code can be read directly or through getCode.
     */
    public final int code;
    public final String description;

    P24PaymentResultStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Scans values() in declaration order, comparing codes. For example, 102 returns ERR102 and
     * 300 matches nothing, so it returns UNKNOWN. values() returns a fresh array copy on each
     * call.
     */
    public static P24PaymentResultStatus getStatusByCode(int code) {
        for (P24PaymentResultStatus status : P24PaymentResultStatus.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }

        return P24PaymentResultStatus.UNKNOWN;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getDescription() {
        return description;
    }

}
