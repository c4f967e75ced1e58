/*
 * Base for a call made for a caller's task on a connected client. Subclasses say whether missing
 * features auto-resolve and which features they need, do the work in execute, and report the
 * outcome through onStatus, onFailure or onSuccessWithFlag.
 */
package api.task.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

// A call made on a connected client for a caller's task.
public abstract class RemoteCall {
    public final int type;

    public RemoteCall(int type) {
        this.type = type;
    }

    /**
     * Wraps a remote failure as a REMOTE_EXCEPTION status that carries the exception's message.
     */
    public static Status toStatus(RemoteException e) {
        return new Status(CommonStatusCodes.REMOTE_EXCEPTION, e.getMessage());
    }

    public abstract boolean isAutoResolving(ClientRequest clientRequest);

    public abstract Feature[] getFeatures(ClientRequest clientRequest);

    public abstract void onStatus(Status status);

    public abstract void onFailure(RuntimeException runtimeException);

    public abstract void execute(ClientRequest clientRequest) throws DeadObjectException;

    public abstract void onSuccessWithFlag(B0.g_2 tracker, boolean z);
}
