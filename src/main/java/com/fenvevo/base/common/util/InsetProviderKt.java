package com.fenvevo.base.common.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InsetProviderKt {
    /**
     * The activity wins, then this fragment, then each parent fragment in turn. Returns null when
     * none implements InsetProvider. requireActivity throws if the fragment is detached.
     */
    public static final InsetProvider findInsetProvider(Fragment $this$findInsetProvider) {
        Intrinsics.checkNotNullParameter($this$findInsetProvider, "$this$findInsetProvider");
        FragmentActivity activity = $this$findInsetProvider.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        if (activity instanceof InsetProvider) {
            return (InsetProvider) activity;
        } else if ($this$findInsetProvider instanceof InsetProvider) {
            return (InsetProvider) $this$findInsetProvider;
        } else {
            $this$findInsetProvider = ((Fragment) $this$findInsetProvider).getParentFragment();
            return $this$findInsetProvider != null
                    ? InsetProviderKt.findInsetProvider($this$findInsetProvider) : null;
        }
    }
}
