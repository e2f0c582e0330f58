/*
 * Decides whether the new identity login flow is on. It is off in SDK or register-app mode and
 * whenever isReleaseBuild reports a release build; otherwise it needs both a local feature switch
 * and a cached remote flag.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.util.FeatureUtils;
import com.fenvevo.merchant.reader.util.StringUtils;

import analytics.RemoteConfiguration;

import javax.inject.Inject;

public class IdentityAuthLoginFeatureFlag {

    @Inject
    public RemoteConfiguration mRemoteConfiguration;

    @Inject
    public IdentityAuthLoginFeatureFlag() {
        // Fills mRemoteConfiguration through the module's core state, so isEnabled can read it
        // only after construction.
        ReaderModuleCoreState.Instance().inject(this);
    }

    private boolean isReleaseBuild() {
        return StringUtils.equalsIgnoreCase("release", "release");
    }

    public boolean isEnabled() {
        if (ReaderModuleCoreState.Instance().isSDK() || ReaderModuleCoreState.Instance().isRegisterApp()) {
            return false;
        }
        if (isReleaseBuild()) {
            //keeping feature disable for prod.
            return false;
        }
        // Both switches must be on; either one alone leaves the flow off.
        return FeatureUtils.isFeatureEnabled("sumup_reader_module_auth_login")
                && mRemoteConfiguration.cachedBoolForIdentifier("login_2_0");
    }
}
