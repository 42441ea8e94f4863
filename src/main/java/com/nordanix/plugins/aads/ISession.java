/*
 * A session started with a Context; EmptySession's start does nothing.
 */
package com.nordanix.plugins.aads;

import android.content.Context;

public interface ISession {
    void start(Context context);
}
