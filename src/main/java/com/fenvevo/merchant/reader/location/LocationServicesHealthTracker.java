/*
 * Counts location settings checks over a 30-second window on the main looper and tracks a
 * malfunction when the count reaches 30. The first report resets the counter and posts a delayed
 * message. Reports made while that message is pending only increment the counter. When the message
 * runs, the runnable compares the count with the threshold.
 */
package com.fenvevo.merchant.reader.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;

import analytics.AnalyticsTracker;

import javax.inject.Inject;

import logging.SdkLog;

public class LocationServicesHealthTracker {

    private static final int AVAILABILITY_CHECK_MESSAGE = 42;
    private static final int AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD = 30;
    private static final int AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS = 30 * 1000; // 30 seconds

    private final Handler mAvailabilityCheckingInvocationsHandler = new Handler(Looper.getMainLooper());
    private final AnalyticsTracker mAnalyticsTracker;

    private int mAvailabilityInvocationsCounter = 0;

    /**
     * Only logs and tracks the event. The counter is reset by the first report of the next window.
     */
    private final Runnable mAvailabilityCheckCounterCallback = new Runnable() {
        @Override
        public void run() {
            if (mAvailabilityInvocationsCounter >= AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD) {
                SdkLog.verbose("Availability check malfunction threshold reached (actual invocations: "
                        + mAvailabilityInvocationsCounter + "). Reporting failure");
                AppMonitoringTracking.trackLocationServicesMalfunction(mAnalyticsTracker, "Availability check malfunction threshold reached");
            }
        }
    };

    @Inject
    public LocationServicesHealthTracker(AnalyticsTracker analyticsTracker) {
        mAnalyticsTracker = analyticsTracker;
    }

    public void reportCheckingLocationServices() {
        // A pending message marks an open window.
        if (mAvailabilityCheckingInvocationsHandler.hasMessages(AVAILABILITY_CHECK_MESSAGE)) {
            ++mAvailabilityInvocationsCounter;
            return;
        }

        // The opening call itself is not counted, so tracking needs 30 further calls, 31 in all,
        // within the window.
        mAvailabilityInvocationsCounter = 0;

        // A message obtained with a runnable runs that runnable. The what value only lets
        // hasMessages find it.
        Message message = Message.obtain(mAvailabilityCheckingInvocationsHandler, mAvailabilityCheckCounterCallback);
        message.what = AVAILABILITY_CHECK_MESSAGE;
        mAvailabilityCheckingInvocationsHandler.sendMessageDelayed(message, AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS);
    }
}
