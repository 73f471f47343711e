/*
 * Holds a debug flag that is fixed at true.
 */
package com.dordara.shoporder.utils;

public class DebugUtils {

    public static final boolean isDebug = true;
}
