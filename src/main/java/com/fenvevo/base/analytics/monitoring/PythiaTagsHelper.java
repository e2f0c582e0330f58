package com.fenvevo.base.analytics.monitoring;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Builds the tags of monitoring events.
 */
public class PythiaTagsHelper {

    @Inject
    public PythiaTagsHelper() {
    }

    /**
     * Tags of one mobile login step: whether it succeeded, its name, and the error that ended it,
     * with "n/a" for absent values.
     */
    public Map<String, String> createMobileLoginStepTags(boolean success, String step, String errorCode,
                                                         boolean isRetry, boolean isIdentityLogin, Throwable error) {
        Map<String, String> tags = new HashMap<>();
        tags.put("success", String.valueOf(success));
        tags.put("step", step);
        tags.put("error_code", errorCode == null ? "n/a" : errorCode);
        tags.put("is_retry", String.valueOf(isRetry));
        tags.put("identity_login", String.valueOf(isIdentityLogin));
        tags.put("error_domain", error == null ? "n/a" : error.getClass().getName());
        tags.put("error_reason", error == null ? "n/a" : String.valueOf(error));
        return tags;
    }
}
