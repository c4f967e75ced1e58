/*
 * Wraps one registration as a RemoteCall: execute runs the method object found in the holder's d
 * field against the request's client and the completion source. A remote error is turned into a
 * Status and then an exception for the source. A dead remote process is rethrown to the caller.
 * Any other runtime error goes straight to the source. The holder's flag a marks the call as
 * auto-resolving, and checked type 2 may not set it.
 */
package api.task.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

public final class RegisterRequest extends RemoteCall {
    public final E1.d_2 registration;
    public final StatusExceptionMapper statusConverter;
    public final g1.h_2 taskCompletionSource;

    public RegisterRequest(int checkedType, E1.d_2 registrationHolder, g1.h_2 taskCompletionSource, StatusExceptionMapper statusConverter) {
        super(checkedType);
        this.taskCompletionSource = taskCompletionSource;
        this.registration = registrationHolder;
        this.statusConverter = statusConverter;
        // Rejected after the fields are set, so no type-2 call can report true from
        // isAutoResolving.
        if (checkedType == 2 && registrationHolder.a) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final boolean isAutoResolving(ClientRequest clientRequest) {
        return this.registration.a;
    }

    @Override
    public final Feature[] getFeatures(ClientRequest clientRequest) {
        return (Feature[]) this.registration.c;
    }

    @Override
    public final void onStatus(Status status) {
        // A status that carries a resolution becomes the resolvable exception type.
        this.taskCompletionSource.a(status.getResolution() != null ? new ResolvableApiException(status) : new ApiException(status));
    }

    @Override
    public final void onFailure(RuntimeException runtimeException) {
        this.taskCompletionSource.a(runtimeException);
    }

    @Override
    public final void execute(ClientRequest clientRequest) throws DeadObjectException {
        try {
            E1.d_2 registrationHolder = this.registration;
            ((F0.h_2) ((E1.d_2) registrationHolder.d).c).t(clientRequest.client, this.taskCompletionSource);
        } catch (DeadObjectException e) {
            // Rethrown rather than converted, so the caller learns that the remote process died
            // instead of the source receiving a status.
            throw e;
        } catch (RemoteException e) {
            onStatus(RemoteCall.toStatus(e));
        } catch (RuntimeException e) {
            this.taskCompletionSource.a(e);
        }
    }

    @Override
    public final void onSuccessWithFlag(B0.g_2 tracker, boolean z) {
        g1.h_2 source = this.taskCompletionSource;
        // The source is recorded in the tracker's map with the flag before the completion listener
        // is attached to its task.
        tracker.c.put(source, z);
        B0.g_2 completionListener = new B0.g_2(tracker, source, 7, false);
        g1.n_2 task = source.a;
        task.b.a(new g1.k_2(g1.i.a, completionListener));
        task.i();
    }
}
