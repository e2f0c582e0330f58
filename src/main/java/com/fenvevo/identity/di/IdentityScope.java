package com.fenvevo.identity.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Names the identity scope that IdentityModuleInjectionManager opens.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface IdentityScope {
}
