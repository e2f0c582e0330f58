/*
 * Fetches an OpenID Connect discovery configuration for an issuer URL and exposes AppAuth's
 * callback API as a Kotlin suspend call. fetchConfiguration resumes the caller's continuation with
 * the configuration on success. On failure it resumes with a login-flow error mapped by
 * authErrorHelper, then reports the raw exception through monitoringHelper.
 */
package com.fenvevo.identity.auth.data.network;

import android.net.Uri;

import com.fenvevo.identity.helper.AuthErrorHelper;
import com.fenvevo.identity.helper.MonitoringHelper;

import javax.inject.Inject;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;

public class ConfigurationClient {
    final AuthErrorHelper authErrorHelper;
    final MonitoringHelper monitoringHelper;

    @Inject
    public ConfigurationClient(MonitoringHelper monitoringHelper, AuthErrorHelper authErrorHelper) {
        Intrinsics.checkNotNullParameter(monitoringHelper, "monitoringHelper");
        Intrinsics.checkNotNullParameter(authErrorHelper, "authErrorHelper");
        this.monitoringHelper = monitoringHelper;
        this.authErrorHelper = authErrorHelper;
    }

    public Object fetchConfiguration(final String authServiceUrl, Continuation<? super AuthorizationServiceConfiguration> continuation) {
        // Wrapping in SafeContinuation lets the callback resume exactly once, whether it fires
        // before or after this method returns.
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(authServiceUrl), new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
            @Override
            public final void onFetchConfigurationCompleted(AuthorizationServiceConfiguration authorizationServiceConfiguration, AuthorizationException authorizationException) {
                if (authorizationServiceConfiguration != null) {
                    safeContinuation.resumeWith(authorizationServiceConfiguration);
                } else {
                    safeContinuation.resumeWith(ResultKt.createFailure(authErrorHelper.getLoginFlowErrorFromException(authorizationException)));
                    monitoringHelper.logFailedGetDiscoveryConfig(authorizationException);
                }
            }
        });
        // If the callback already completed, this returns the configuration or throws the error;
        // otherwise it returns the suspension marker and the coroutine continues when the callback
        // fires.
        return safeContinuation.getOrThrow();
    }
}
