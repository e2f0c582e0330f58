/*
 * Toothpick module that binds AuthManager, TokenProvider and MonitoringHelper to their stub
 * implementations, each as a singleton in the scope where the module is installed.
 */
package com.fenvevo.identity.stub;

import toothpick.config.Binding;
import toothpick.config.Module;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.token.TokenProvider;

public final class StubToothpickIdentityModule extends Module {

    public StubToothpickIdentityModule() {
        // Bind the stub implementations to the identity APIs.
        Binding authManagerBinding = bind(AuthManager.class);
        // singletonInScope makes the scope reuse one instance for every injection of the
        // interface, even though the stub factories report no singleton annotation.
        authManagerBinding.to(StubAuthManager.class).singletonInScope();
        Binding tokenProviderBinding = bind(TokenProvider.class);
        tokenProviderBinding.to(StubTokenProvider.class).singletonInScope();
        Binding monitoringHelperBinding = bind(MonitoringHelper.class);
        monitoringHelperBinding.to(StubMonitoringHelper.class).singletonInScope();
    }
}
