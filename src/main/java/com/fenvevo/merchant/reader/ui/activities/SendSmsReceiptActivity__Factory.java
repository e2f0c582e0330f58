/*
 * Toothpick factory that constructs SendSmsReceiptActivity with its no-argument constructor, then
 * injects its presenter and permission utilities from the caller's scope.
 */
package com.fenvevo.merchant.reader.ui.activities;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SendSmsReceiptActivity__Factory implements Factory<SendSmsReceiptActivity> {
    private MemberInjector<SendSmsReceiptActivity> memberInjector;


    public SendSmsReceiptActivity__Factory() {
        // One member injector is made per factory and reused for every instance it creates.
        memberInjector = new SendSmsReceiptActivity__MemberInjector();
    }

    @Override
    public SendSmsReceiptActivity createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        SendSmsReceiptActivity instance = new SendSmsReceiptActivity();

        memberInjector.inject(instance, targetScope);

        return instance;
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }

    /**
     * Both flags are false, so the activity is not tied to any scope.
     */
    @Override
    public boolean hasScopeAnnotation() {
        return false;
    }

    @Override
    public boolean hasProvidesSingletonInScopeAnnotation() {
        return false;
    }

}
