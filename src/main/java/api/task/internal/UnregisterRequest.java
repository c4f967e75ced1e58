/*
 * Removes a listener registration by key from the request's listeners map and runs its unregister
 * call, passing along the completion source. The feature and auto-resolve queries look the
 * registration up under the same key. They must therefore be asked before execute removes it;
 * afterwards they give null and false. Unlike RegisterRequest, a dead remote process is first
 * reported to the source as a status and then rethrown.
 */
package api.task.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class UnregisterRequest extends RemoteCall {
    public final RegistrationKey key;
    public final g1.h_2 taskCompletionSource;

    public UnregisterRequest(RegistrationKey key, g1.h_2 taskCompletionSource) {
        super(4);
        this.key = key;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final boolean isAutoResolving(ClientRequest clientRequest) {
        ListenerRegistration registration = clientRequest.listeners.get(this.key);
        // A key with no registration counts as not auto-resolving.
        return registration != null && registration.methods.a;
    }

    @Override
    public final Feature[] getFeatures(ClientRequest clientRequest) {
        ListenerRegistration registration = clientRequest.listeners.get(this.key);
        return registration == null ? null : (Feature[]) registration.methods.c;
    }

    @Override
    public final void onStatus(Status status) {
        this.taskCompletionSource.a(new ApiException(status));
    }

    @Override
    public final void onFailure(RuntimeException runtimeException) {
        this.taskCompletionSource.a(runtimeException);
    }

    @Override
    public final void execute(ClientRequest clientRequest) throws DeadObjectException {
        try {
            removeRegistration(clientRequest);
        } catch (DeadObjectException e) {
            // The source receives an ApiException before the exception propagates, so a waiting
            // caller is answered even though the call is abandoned.
            onStatus(RemoteCall.toStatus(e));
            throw e;
        } catch (RemoteException e) {
            onStatus(RemoteCall.toStatus(e));
        } catch (RuntimeException e) {
            this.taskCompletionSource.a(e);
        }
    }

    // Removes the registration stored under the key and runs its unregister call. With nothing
    // registered under the key, the task completes with false.
    public final void removeRegistration(ClientRequest clientRequest) throws RemoteException {
        ListenerRegistration registration = clientRequest.listeners.remove(this.key);
        if (registration == null) {
            // A duplicate or unknown key reaches this branch, because the first removal already
            // took the entry out of the map.
            this.taskCompletionSource.a.g(Boolean.FALSE);
            return;
        }
        registration.unregisterCall.t(clientRequest.client, this.taskCompletionSource);
    }

    /**
     * Left empty: unlike RegisterRequest, nothing is recorded in the tracker for an unregister
     * call.
     */
    @Override
    public final void onSuccessWithFlag(B0.g_2 tracker, boolean z) {
    }
}
