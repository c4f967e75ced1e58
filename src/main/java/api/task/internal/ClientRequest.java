package api.task.internal;

import java.util.Map;

// The connected client that calls are made on, with its registered listeners.
public final class ClientRequest {
    public final Object client;
    public final Map<RegistrationKey, ListenerRegistration> listeners;

    public ClientRequest(Object client, Map<RegistrationKey, ListenerRegistration> listeners) {
        this.client = client;
        this.listeners = listeners;
    }
}
