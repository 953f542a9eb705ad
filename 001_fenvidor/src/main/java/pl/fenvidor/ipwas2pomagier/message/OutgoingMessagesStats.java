package pl.fenvidor.ipwas2pomagier.message;

/**
 * Statystyki wiadomości wychodzących jednego partnera z jednego przebiegu.
 */
public class OutgoingMessagesStats {

    /** nazwa partnera (nazwa jego katalogu) */
    private String partnerName;
    /** liczba plików czekających na wysyłkę */
    private int count;
    /** liczba plików czekających dłużej niż pozwala konektor */
    private int tooOldCount;
    /** czy test połączenia z partnerem się nie powiódł */
    private boolean connectionErr;

    public OutgoingMessagesStats(String partnerName, int count, int tooOldCount, boolean connectionErr) {
        this.partnerName = partnerName;
        this.count = count;
        this.tooOldCount = tooOldCount;
        this.connectionErr = connectionErr;
    }

    public int getTooOldCount() {
        return tooOldCount;
    }

    public boolean isConnectionErr() {
        return connectionErr;
    }

    /**
     * Etykieta węzła partnera w drzewku i na stronie statusu.
     */
    @Override
    public String toString() {
        // Example: late: 1 z 2 plików za starych, with ", błąd połączenia" appended after a failed
        // test. The tests and the status page match this text exactly.
        return partnerName + ": " + tooOldCount + " z " + count + " plików za starych"
                + (connectionErr ? ", błąd połączenia" : "");
    }
}
