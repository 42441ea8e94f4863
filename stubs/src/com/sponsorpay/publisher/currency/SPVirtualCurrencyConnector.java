// Stand-in for the SponsorPay SDK's virtual currency connector and, behind it, the currency server
// (not rebuilt). The server keeps coins per credential token: each answer gives the coins credited
// since the latest transaction under a new transaction id, or 0 and the same id when nothing is
// new; a request without a token is an error. Answers come on the main looper; logs tag
// "SponsorPay".
package com.sponsorpay.publisher.currency;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SPVirtualCurrencyConnector {
    private static class Account {
        double credited;
        double creditedAtLatestTransaction;
        int transactions;
        String latestTransactionId;
    }

    private static final Map<String, Account> sAccounts = new HashMap<String, Account>();

    /**
     * Only logs here, whereas the SDK uses this to switch its toast notification for received
     * coins on or off.
     */
    public static void shouldShowToastNotification(boolean show) {
        Log.i("SponsorPay", "shouldShowToastNotification " + show);
    }

    public static synchronized String fetchLatestTransactionId(Context context, String credentialToken) {
        Account account = sAccounts.get(credentialToken);
        return account != null ? account.latestTransactionId : null;
    }

    /**
     * The server's side (see com.sponsorpay.SponsorPay.creditCoins).
     */
    public static synchronized void credit(String credentialToken, double coins) {
        account(credentialToken).credited += coins;
    }

    /**
     * Answers SponsorPayPublisher.requestNewCoins.
     */
    public static void answer(final String credentialToken, final SPCurrencyServerListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (credentialToken == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSPCurrencyServerError(
                            new SPCurrencyServerErrorResponse("INVALID_CREDENTIAL_TOKEN", "No session was started"));
                }
            });
            return;
        }
        final SPCurrencyServerSuccesfulResponse response;
        synchronized (SPVirtualCurrencyConnector.class) {
            Account account = account(credentialToken);
            double delta = account.credited - account.creditedAtLatestTransaction;
            if (delta > 0) {
                account.creditedAtLatestTransaction = account.credited;
                account.transactions++;
                account.latestTransactionId = credentialToken + "#" + account.transactions;
            }
            response = new SPCurrencyServerSuccesfulResponse(delta, account.latestTransactionId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSPCurrencyDeltaReceived(response);
            }
        });
    }

    private static Account account(String credentialToken) {
        Account account = sAccounts.get(credentialToken);
        if (account == null) {
            account = new Account();
            sAccounts.put(credentialToken, account);
        }
        return account;
    }
}
