package api.task.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class UnregisterRequest extends RemoteCall {
    public final g1.h_2 taskCompletionSource;

    /**
     * The key is not stored. Removal always uses the null entry of the listener map.
     */
    public UnregisterRequest(RegistrationKey key, g1.h_2 taskCompletionSource) {
        super(4);
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final boolean isAutoResolving(ClientRequest clientRequest) {
        ListenerRegistration registration = (ListenerRegistration) clientRequest.listeners.get(null);
        return false;
    }

    @Override
    public final M0.c_2[] getFeatures(ClientRequest clientRequest) {
        ListenerRegistration registration = (ListenerRegistration) clientRequest.listeners.get(null);
        return null;
    }

    @Override
    public final void onStatus(Status status) {
        this.taskCompletionSource.a(new N0.d_2(status));
    }

    @Override
    public final void onFailure(RuntimeException runtimeException) {
        this.taskCompletionSource.a(runtimeException);
    }

    @Override
    public final void execute(ClientRequest clientRequest) throws DeadObjectException {
        // Unlike registration, a dead remote object first fails the task with a status and is then
        // rethrown. The pending task always ends, even when the connection is gone.
        try {
            removeRegistration(clientRequest);
        } catch (DeadObjectException e) {
            onStatus(RemoteCall.toStatus(e));
            throw e;
        } catch (RemoteException e) {
            onStatus(RemoteCall.toStatus(e));
        } catch (RuntimeException e) {
            this.taskCompletionSource.a(e);
        }
    }

    // Removes the registration and reports that no listener was unregistered.
    public final void removeRegistration(ClientRequest clientRequest) throws RemoteException {
        ListenerRegistration registration = (ListenerRegistration) clientRequest.listeners.remove(null);
        // The task always completes with false, whatever the map held under the null key.
        this.taskCompletionSource.a.g(Boolean.FALSE);
    }

    @Override
    public final void onSuccessWithFlag(B0.g_2 tracker, boolean z) {
    }
}
