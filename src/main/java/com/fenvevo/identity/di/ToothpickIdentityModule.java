/*
 * Declares the identity scope's bindings. The auth repository, auth manager, storage, token
 * provider and monitoring helper interfaces map to their AppAuth- or Pythia-backed
 * implementations, and concrete helpers bind to themselves. Every binding is cached per scope, so
 * all consumers in the identity scope share one instance of each.
 */
package com.fenvevo.identity.di;

import toothpick.config.Binding;
import toothpick.config.Module;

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

import javax.inject.Provider;

import net.openid.appauth.AuthorizationService;

import kotlin.jvm.internal.Intrinsics;

public final class ToothpickIdentityModule extends Module {
    public ToothpickIdentityModule(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Binding<AuthorizationService> authorizationServiceBinding = bind(AuthorizationService.class);
        // providesSingletonInScope makes Toothpick call this provider once and reuse the result;
        // the AuthorizationService is built lazily with the context given to the module.
        authorizationServiceBinding.toProviderInstance(new Provider<AuthorizationService>() {
            @Override
            public final AuthorizationService get() {
                return new AuthorizationService(context);
            }
        }).providesSingletonInScope();
        Binding<AuthRepository> repositoryBinding = bind(AuthRepository.class);
        repositoryBinding.to(AppAuthRepository.class).singletonInScope();
        Binding<AuthManager> managerBinding = bind(AuthManager.class);
        managerBinding.to(AppAuthManager.class).singletonInScope();
        Binding<IdentityStorage> storageBinding = bind(IdentityStorage.class);
        // Built by hand with the module's context rather than through
        // IdentityPrefManager__Factory; the anonymous provider's get() narrows the return type to
        // IdentityPrefManager.
        storageBinding.toProviderInstance(new Provider<IdentityStorage>() {
            @Override
            public final IdentityPrefManager get() {
                return new IdentityPrefManager(context);
            }
        }).providesSingletonInScope();
        bind(ConfigurationClient.class).singletonInScope();
        Binding<TokenProvider> tokenProviderBinding = bind(TokenProvider.class);
        tokenProviderBinding.to(AppAuthTokenProvider.class).singletonInScope();
        // The logger is taken from the monitoring component once and then cached in this scope, so
        // later changes to that component's instance are not seen here.
        bind(PythiaMonitoringLogger.class).toProviderInstance(PythiaMonitoringLoggerProvider.INSTANCE).providesSingletonInScope();
        Binding<MonitoringHelper> monitoringBinding = bind(MonitoringHelper.class);
        monitoringBinding.to(PythiaMonitoringHelper.class).singletonInScope();
        bind(AuthErrorHelper.class).singletonInScope();
    }
}
