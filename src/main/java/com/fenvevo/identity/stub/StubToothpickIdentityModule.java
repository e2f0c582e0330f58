package com.fenvevo.identity.stub;

import di.Binding;
import di.ToothpickModule;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.token.TokenProvider;

public final class StubToothpickIdentityModule extends ToothpickModule {

    public StubToothpickIdentityModule() {
        // Bind the stub implementations to the identity APIs.
        Binding authManagerBinding = bind(AuthManager.class);
        authManagerBinding.implementationClass = StubAuthManager.class;
        // All three bindings share the CLASS scope type. Each is fully configured before apply()
        // is called.
        Binding.ScopeType classType = Binding.ScopeType.CLASS;
        authManagerBinding.scopeType = classType;
        authManagerBinding.apply();
        Binding tokenProviderBinding = bind(TokenProvider.class);
        tokenProviderBinding.implementationClass = StubTokenProvider.class;
        tokenProviderBinding.scopeType = classType;
        tokenProviderBinding.apply();
        Binding monitoringHelperBinding = bind(MonitoringHelper.class);
        // MonitoringHelper goes to StubMonitoringHelper, so PythiaMonitoringHelper is not used
        // under this module.
        monitoringHelperBinding.implementationClass = StubMonitoringHelper.class;
        monitoringHelperBinding.scopeType = classType;
        monitoringHelperBinding.apply();
    }
}
