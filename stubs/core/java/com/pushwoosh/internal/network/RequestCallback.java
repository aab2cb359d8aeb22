// Stand-in for the maker's core library: request result callback.
package com.pushwoosh.internal.network;

import androidx.annotation.Nullable;

public interface RequestCallback<T> {
    void onResult(@Nullable T result, @Nullable Exception error);
}
