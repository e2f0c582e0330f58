package com.fenvevo.base.common.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import util.Log2;

public final class InsetProviderKt {
    /**
     * The activity wins, then this fragment, then each parent fragment in turn. Returns null when
     * none implements InsetProvider. requireActivity throws if the fragment is detached.
     */
    public static final InsetProvider findInsetProvider(Fragment $this$findInsetProvider) {
        Log2.checkNotNullParameter($this$findInsetProvider, "$this$findInsetProvider");
        FragmentActivity activity = $this$findInsetProvider.requireActivity();
        Log2.checkNotNullExpressionValue(activity, "requireActivity()");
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
