package F0;

import android.os.RemoteException;

// A call on a client that completes the task of its source.
public interface h_2 {
    void t(Object client, g1.h_2 source) throws RemoteException;
}
