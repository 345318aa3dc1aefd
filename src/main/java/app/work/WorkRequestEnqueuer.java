package app.work;

import android.content.Context;

import java.util.UUID;

import app.concurrent.AsyncResult;

/**
 * Enqueues the payload under the UUID; the result signals completion only and carries no value.
 */
public interface WorkRequestEnqueuer {
    AsyncResult<Void> enqueue(Context context, UUID uuid, androidx.work.b_2 payload);
}
