package com.nordanix.plugins.astats;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * One analytics back-end. Analytics fans each call out to the back-ends its caller hands in.
 */
public interface AnalyticsImpl {
    void startSession(boolean appStart);

    void stopSession();

    /**
     * v and l are Integer, not int, so an implementation must accept null for them.
     */
    void logEvent(String name,
                  String st1,
                  String st2,
                  String st3,
                  Integer v,
                  Integer l,
                  JSONObject data);

    /**
     * The price is in US dollars; Conversion.centsToUsd turns cents into this form.
     */
    void trackRevenueInUsd(BigDecimal price,
                           String st1,
                           String st2,
                           String st3,
                           JSONObject data);
}
