package app.work;

import android.content.Context;

import java.util.UUID;

import app.concurrent.AsyncResult;

/**
 * Enqueues the given work spec under the UUID; the result signals completion only and carries no
 * value.
 */
public interface WorkEnqueuer {
    AsyncResult<Void> enqueue(Context context, UUID uuid, WorkSpec workSpec);
}
