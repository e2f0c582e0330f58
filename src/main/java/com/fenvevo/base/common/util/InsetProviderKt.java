/*
 * Finds the InsetProvider for a fragment. The host activity is used if it implements
 * InsetProvider, otherwise the fragment itself, otherwise the search moves up the parent fragments
 * and returns null once no parent is left.
 */
package com.fenvevo.base.common.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InsetProviderKt {
    public static final InsetProvider findInsetProvider(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "$this$findInsetProvider");
        // requireActivity throws if the fragment is not attached, so this must be called while the
        // fragment is attached.
        FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        if (activity instanceof InsetProvider) {
            return (InsetProvider) activity;
        } else if (fragment instanceof InsetProvider) {
            return (InsetProvider) fragment;
        } else {
            // A parent fragment shares the same host activity, so on recursion only the parent's
            // own type can change the result.
            fragment = fragment.getParentFragment();
            return fragment != null
                    ? InsetProviderKt.findInsetProvider(fragment) : null;
        }
    }
}
