// Stand-in for the payment service (billing: plain). It answers unpaid; only a test's own call to
// setAnswerPaid makes it answer paid.
package com.pay.standin;

public class PayStandIn {
    private static boolean answerPaid;

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Asks the user to pay the order; true when it was paid. */
    public static boolean pay(String orderId) {
        return answerPaid;
    }
}
