package api.task.internal;

// The key a listener is registered under: equal names are the same key.
public final class RegistrationKey {
    public final String name;

    public RegistrationKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RegistrationKey && ((RegistrationKey) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
