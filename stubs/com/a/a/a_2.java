/*
 * Stand-in for an outside SDK's start call (com.a.a): the SDK is not available here, so it does
 * nothing.
 */
package com.a.a;

import android.content.Context;

public final class a_2 {

    public static void d(Context context) {
    }
}
