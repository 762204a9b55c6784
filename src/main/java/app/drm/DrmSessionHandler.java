/*
 * Runs provisioning (`what` 1) and key (`what` 2) requests on its looper through the controller's
 * requester. It then sends the result, or the exception, to the controller's response handler with
 * the same `what`, as a pair with the request. A DrmRequestException may be retried by reposting a
 * copy of the message after a growing delay. `released`, read under this object's lock, stops both
 * retries and response delivery.
 */
package app.drm;

import java.io.FileNotFoundException;
import java.io.IOException;

import datasource.HttpError;
import datasource.UnretriableRequestException;

import errors.WrappedException;

import loader.LoaderFailure;

import mediautil.Logger;

import parsing.FatalException;

public final class DrmSessionHandler extends android.os.Handler {

    public final SessionController manager;

    /**
     * Read only inside synchronized(this) here, so a release seen under the lock blocks any
     * further retry or response.
     */
    public boolean released;

    public DrmSessionHandler(SessionController manager, android.os.Looper looper) {
        super(looper);
        this.manager = manager;
    }

    /**
     * Returns true only when a delayed retry was posted. errorCount is incremented before the
     * limit check, so a refused retry still counts.
     */
    public final boolean retryRequest(android.os.Message message, DrmRequestException error) {
        RequestHolder request = (RequestHolder) message.obj;
        if (request.canRetry) {
            int retryCount = ++request.errorCount;
            if (retryCount <= manager.policy.minRetries(3)) {
                long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
                long now = android.os.SystemClock.elapsedRealtime();
                // Non-IO causes are wrapped, so the cause checks below always have a non-null
                // Throwable to inspect.
                Throwable cause = error.getCause() instanceof IOException ? (IOException) error.getCause() : new WrappedException(error.getCause());
                int errorCount = request.errorCount;
                // This sentinel means "do not retry" and is replaced only when the cause is
                // retryable.
                long retryDelay = -9223372036854775807L;
                if (!(cause instanceof FatalException) && !(cause instanceof FileNotFoundException)
                        && !(cause instanceof UnretriableRequestException) && !(cause instanceof LoaderFailure)) {
                    // Walk the cause chain; a failure with reason 2008 anywhere in it is not retried.
                    Throwable current = cause;
                    while (current != null && !(current instanceof HttpError && ((HttpError) current).statusCode == 2008)) {
                        current = current.getCause();
                    }
                    if (current == null) {
                        // The delay grows with each failure: the first retry goes at once, the
                        // second after 1000 ms, and from the sixth on it is capped at 5000 ms.
                        retryDelay = Math.min((errorCount - 1) * 1000, 5000);
                    }
                }
                if (retryDelay == -9223372036854775807L) {
                    return false;
                }
                synchronized (this) {
                    if (released) {
                        return false;
                    }
                    // A copy is posted because the Looper recycles the original message once
                    // handleMessage returns.
                    sendMessageDelayed(android.os.Message.obtain(message), retryDelay);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void handleMessage(android.os.Message message) {
        RequestHolder request = (RequestHolder) message.obj;
        Object response;
        try {
            int what = message.what;
            if (what == 1) {
                response = manager.requester.provisionRequest((ProvisionRequestData) request.request);
            } else if (what != 2) {
                // An unknown `what` is caught below, logged, and delivered as the response without
                // a retry.
                throw new RuntimeException();
            } else {
                SessionController mgr = manager;
                response = mgr.requester.keyRequest(mgr.requestData, (KeyRequestData) request.request);
            }
        } catch (DrmRequestException e) {
            response = e;
            // After a retry is posted, no response is sent yet; it follows from the retried
            // message.
            if (retryRequest(message, e)) {
                return;
            }
        } catch (Exception e) {
            response = e;
            Logger.error("DefaultDrmSession", "Key/provisioning request produced an unexpected exception. Not retrying.", e);
        }
        synchronized (this) {
            // A pair is built of the original request and either the result or the exception, so
            // the receiver can match them.
            if (!released) {
                manager.responseHandler.obtainMessage(message.what, android.util.Pair.create(request.request, response)).sendToTarget();
            }
        }
    }
}
