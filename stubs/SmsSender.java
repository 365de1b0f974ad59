/**
 * Stand-in for the client of a premium-SMS billing service (a purchase is a charged text message
 * to a service number). That service is not rebuilt: this sends nothing, and every send ends
 * unpaid (failed). Only a test's own call to answerPaidForTest() can make a send succeed.
 */
public class SmsSender implements Runnable {
    private static volatile boolean sent;
    private static volatile boolean failed;
    private static volatile boolean paidForTest;

    // the message of the last sendSms
    volatile String number;
    volatile String text;

    /** A new sender; the result of the last send is cleared. */
    public static SmsSender create() {
        sent = false;
        failed = false;
        return new SmsSender();
    }

    /** Keeps the message; run() does the send. */
    public void sendSms(String number, String text) {
        this.number = number;
        this.text = text;
    }

    /** Sends nothing: the send ends unpaid, unless a test has answered it as paid. */
    public void run() {
        if (paidForTest) {
            paidForTest = false;
            sent = true;
        } else {
            failed = true;
        }
    }

    public static boolean isSent() {
        return sent;
    }

    public static boolean isFailed() {
        return failed;
    }

    /** For tests only (nothing in the game calls it): the next send ends paid. */
    static void answerPaidForTest() {
        paidForTest = true;
    }
}
