package standin;

/**
 * What only a test may do at the billing stand-in: give an account game coins, as a top-up that
 * was paid would, with its deposit in the account's records.
 */
public final class BillingCredit {

    public static void give(BillingServer billing, String uid, int coins) throws Exception {
        synchronized (billing) {
            billing.balances.put(uid, (billing.balances.containsKey(uid) ? billing.balances.get(uid) : 0) + coins);
            if (!billing.records.containsKey(uid)) billing.records.put(uid, new java.util.ArrayList<org.json.JSONObject>());
            billing.records.get(uid).add(BillingServer.record(BillingServer.DEPOSIT, coins, 0, "Top-up"));
        }
    }
}
