package api.task.internal;

// A registered listener: its method holder (a: auto-resolve, c: features) and its unregister call.
public final class ListenerRegistration {
    public final E1.d_2 methods;
    public final F0.h_2 unregisterCall;

    public ListenerRegistration(E1.d_2 methods, F0.h_2 unregisterCall) {
        this.methods = methods;
        this.unregisterCall = unregisterCall;
    }
}
