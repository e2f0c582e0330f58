/*
 * Builds JsonRpcHttpClient for Toothpick. It takes the client's OkHttpClient from the scope,
 * passes it to the constructor, then runs the member injector on the new object.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import okhttp3.OkHttpClient;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class JsonRpcHttpClient__Factory implements Factory<JsonRpcHttpClient> {

    private MemberInjector<JsonRpcHttpClient> memberInjector = new JsonRpcHttpClient__MemberInjector();

    @Override public JsonRpcHttpClient createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // The scope's binding for OkHttpClient decides which HTTP client the JSON-RPC client gets;
        // this factory keeps no instance of its own.
        OkHttpClient parameter = targetScope.getInstance(OkHttpClient.class);
        JsonRpcHttpClient jsonRpcHttpClient = new JsonRpcHttpClient(parameter);
        // Runs after the constructor, so members injected here are still unset inside the
        // constructor.
        memberInjector.inject(jsonRpcHttpClient, targetScope);
        return jsonRpcHttpClient;
    }

    @Override public Scope getTargetScope(Scope scope) {
        return scope;
    }

    @Override public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }

    @Override public boolean hasScopeAnnotation() {
        return false;
    }
}
