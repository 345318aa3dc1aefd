/*
 * Enqueues a Data payload under a UUID and returns a future that completes without a value.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import androidx.work.Data;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkRequestEnqueuer {
    ListenableFuture<Void> enqueue(Context context, UUID uuid, Data payload);
}
