package com.fenvevo.base.common.util;

/**
 * A screen part that hands out the window insets to the fragments inside it.
 */
public interface InsetProvider {
}
