package com.fenvevo.base.common.util;

/**
 * A screen part that hands out its toolbar to the fragments inside it.
 */
public interface ToolbarProvider {
}
