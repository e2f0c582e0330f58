package com.fenvevo.merchant.reader.location;

/**
 * Answers whether location services are on, and whether the host is left to ask the user about
 * them (false once a system dialog has taken over, or when nothing needs asking).
 */
public interface LocationStatusListener {

    void onStatus(boolean enabled, boolean askUser);
}
