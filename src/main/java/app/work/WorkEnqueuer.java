/*
 * Enqueues a WorkSpec under a UUID and returns a future that completes without a value.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import androidx.work.impl.model.WorkSpec;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkEnqueuer {
    ListenableFuture<Void> enqueue(Context context, UUID uuid, WorkSpec workSpec);
}
