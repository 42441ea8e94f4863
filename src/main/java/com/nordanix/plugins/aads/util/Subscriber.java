/*
 * Receives broadcast intents together with the context they came in.
 */
package com.nordanix.plugins.aads.util;

import android.content.Context;
import android.content.Intent;

public interface Subscriber {
    void onReceive(Context context, Intent intent);
}
