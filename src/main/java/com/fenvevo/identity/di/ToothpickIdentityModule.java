package com.fenvevo.identity.di;

import config.Binding;
import config.Module;

import android.content.Context;

import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.identity.auth.AppAuthManager;
import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.auth.data.AppAuthRepository;
import com.fenvevo.identity.auth.data.AuthRepository;
import com.fenvevo.identity.auth.data.network.ConfigurationClient;
import com.fenvevo.identity.auth.data.storage.IdentityPrefManager;
import com.fenvevo.identity.auth.data.storage.IdentityStorage;
import com.fenvevo.identity.helper.AuthErrorHelper;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.helper.PythiaMonitoringHelper;
import com.fenvevo.identity.token.AppAuthTokenProvider;
import com.fenvevo.identity.token.TokenProvider;

import inject.Provider;

import net.openid.appauth.AuthorizationService;

import w4.e_2;

/**
 * Wires the identity module: interfaces to implementations, plus providers for types needing a
 * Context.
 */
public final class ToothpickIdentityModule extends Module {
    public ToothpickIdentityModule(final Context context) {
        e_2.n(context, "context");
        Binding<AuthorizationService> authorizationServiceBinding = bind(AuthorizationService.class);
        // Each get builds a new AuthorizationService with the Context given to the module.
        authorizationServiceBinding.h = new Provider<AuthorizationService>() {
            @Override
            public final AuthorizationService get() {
                return new AuthorizationService(context);
            }
        };
        authorizationServiceBinding.e = Binding.Mode.PROVIDER_INSTANCE;
        authorizationServiceBinding.c = true;
        Binding<AuthRepository> repositoryBinding = bind(AuthRepository.class);
        // Requests for AuthRepository are served with AppAuthRepository.
        repositoryBinding.f = AppAuthRepository.class;
        repositoryBinding.e = Binding.Mode.CLASS;
        repositoryBinding.a();
        Binding<AuthManager> managerBinding = bind(AuthManager.class);
        managerBinding.f = AppAuthManager.class;
        managerBinding.e = Binding.Mode.CLASS;
        managerBinding.a();
        Binding<IdentityStorage> storageBinding = bind(IdentityStorage.class);
        // Storage is built here from the Context, not through IdentityPrefManager's own factory.
        storageBinding.h = new Provider<IdentityStorage>() {
            @Override
            public final IdentityPrefManager get() {
                return new IdentityPrefManager(context);
            }
        };
        storageBinding.e = Binding.Mode.PROVIDER_INSTANCE;
        storageBinding.c = true;
        // ConfigurationClient and AuthErrorHelper are bound to their own classes.
        bind(ConfigurationClient.class).a();
        Binding<TokenProvider> tokenProviderBinding = bind(TokenProvider.class);
        tokenProviderBinding.f = AppAuthTokenProvider.class;
        tokenProviderBinding.e = Binding.Mode.CLASS;
        tokenProviderBinding.a();
        // The logger comes from the monitoring module's injection manager, not from this scope.
        bind(PythiaMonitoringLogger.class).c(ToothpickIdentityModule$3.INSTANCE).a();
        Binding<MonitoringHelper> monitoringBinding = bind(MonitoringHelper.class);
        // MonitoringHelper requests, including ConfigurationClient's, get PythiaMonitoringHelper.
        monitoringBinding.f = PythiaMonitoringHelper.class;
        monitoringBinding.e = Binding.Mode.CLASS;
        monitoringBinding.a();
        bind(AuthErrorHelper.class).a();
    }
}
