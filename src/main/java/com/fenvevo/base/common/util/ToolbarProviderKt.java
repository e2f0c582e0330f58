package com.fenvevo.base.common.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ToolbarProviderKt {
    /**
     * Search order is the activity, then this fragment, then each parent up the chain. The result
     * is null when nothing implements ToolbarProvider. A detached fragment makes requireActivity
     * throw.
     */
    public static final ToolbarProvider findToolbarProvider(Fragment $this$findToolbarProvider) {
        Intrinsics.checkNotNullParameter($this$findToolbarProvider, "$this$findToolbarProvider");
        FragmentActivity activity = $this$findToolbarProvider.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        if (activity instanceof ToolbarProvider) {
            return (ToolbarProvider) activity;
        } else if ($this$findToolbarProvider instanceof ToolbarProvider) {
            return (ToolbarProvider) $this$findToolbarProvider;
        } else {
            $this$findToolbarProvider = ((Fragment) $this$findToolbarProvider).getParentFragment();
            return $this$findToolbarProvider != null
                    ? ToolbarProviderKt.findToolbarProvider($this$findToolbarProvider) : null;
        }
    }
}
