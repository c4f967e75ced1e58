/*
 * Robolectric tests of the task calls on a client. RegisterRequest runs its call in execute and
 * maps failures into the task, and a status becomes the task's exception. A tracker holds a source
 * until its task completes, and UnregisterRequest runs and removes one registration. Calls go
 * through helper lambdas that record themselves in calls.
 */
package api.task.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallTest {
    private final Object client = new Object();
    /**
     * Each helper call appends a pair of its name and the client it received, in call order.
     */
    private final List<Object> calls = new ArrayList<>();

    // A call that records its client and completes the task with its name, or throws.
    private F0.h_2 call(String name, Exception failure) {
        return (client, source) -> {
            calls.add(List.of(name, client));
            // A RemoteException is checked, so it is rethrown on its own path; any other failure
            // is cast to RuntimeException and thrown, and only a call without a failure completes
            // the task with its name.
            if (failure instanceof RemoteException) throw (RemoteException) failure;
            if (failure != null) throw (RuntimeException) failure;
            source.a.g(name);
        };
    }

    /**
     * The method holder nests a second d_2 whose c is the call; it runs on a fresh client with no
     * listeners, and the source is returned so the test can read its task.
     */
    private g1.h_2 register(boolean autoResolve, F0.h_2 call) throws DeadObjectException {
        g1.h_2 source = new g1.h_2();
        new RegisterRequest(0, new E1.d_2(autoResolve, null, new E1.d_2(false, call, null)), source, null)
                .execute(new ClientRequest(client, new HashMap<>()));
        return source;
    }

    @Test
    public void registerRunsTheCallAndTurnsFailuresIntoTheTasksException() throws Exception {
        assertEquals("registered", register(false, call("registered", null)).a.result);
        assertEquals(List.of(List.of("registered", client)), calls);

        // A RemoteException from the call must end on the task as an ApiException with code
        // REMOTE_EXCEPTION.
        Exception remote = register(false, call("x", new RemoteException("gone"))).a.exception;
        assertEquals(ApiException.class, remote.getClass());
        assertEquals(CommonStatusCodes.REMOTE_EXCEPTION, ((ApiException) remote).getStatusCode());

        IllegalStateException broken = new IllegalStateException("broken");
        // Other runtime failures reach the task unchanged, while a DeadObjectException must escape
        // execute; type 2 with auto-resolve true must be refused at construction.
        assertSame(broken, register(false, call("x", broken)).a.exception);
        assertThrows(DeadObjectException.class, () -> register(false, call("x", new DeadObjectException())));
        assertThrows(IllegalArgumentException.class,
                () -> new RegisterRequest(2, new E1.d_2(true, null, null), new g1.h_2(), null));
    }

    @Test
    public void aStatusWithAResolutionIsResolvable() {
        g1.h_2 source = new g1.h_2();
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // A status that carries a PendingIntent must fail the task with a ResolvableApiException.
        new RegisterRequest(0, new E1.d_2(false, null, null), source, null).onStatus(new Status(6, "resolve", resolution));
        assertEquals(ResolvableApiException.class, source.a.exception.getClass());
    }

    @Test
    public void trackerKeepsTheSourceUntilTheTaskCompletes() {
        B0.g_2 tracker = new B0.g_2(null, null, 0, false);
        g1.h_2 source = new g1.h_2();
        // The main looper is idled after each step so posted work runs first: the map must hold
        // the source mapped to true, then be empty once the task completes.
        new RegisterRequest(0, new E1.d_2(false, null, null), source, null).onSuccessWithFlag(tracker, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of(source, true), tracker.c);
        source.a.g("done");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.c.isEmpty());
    }

    @Test
    public void unregisterRemovesOnlyItsRegistration() throws Exception {
        RegistrationKey printer = new RegistrationKey("printer");
        Feature[] features = {new Feature("print", 1)};
        Map<RegistrationKey, ListenerRegistration> listeners = new HashMap<>();
        listeners.put(printer, new ListenerRegistration(new E1.d_2(true, features, null), call("printer off", null)));
        listeners.put(new RegistrationKey("payments"), new ListenerRegistration(null, call("payments off", null)));
        ClientRequest clientRequest = new ClientRequest(client, listeners);
        g1.h_2 source = new g1.h_2();
        // A fresh key equal by name finds the registration, so lookup goes by name and not by
        // identity.
        UnregisterRequest request = new UnregisterRequest(new RegistrationKey("printer"), source);
        // Before execute, the request must report the registration's auto-resolve flag and the
        // very same features array.
        assertTrue(request.isAutoResolving(clientRequest));
        assertSame(features, request.getFeatures(clientRequest));

        // Only the printer's unregister call runs; its name completes the task, only that key
        // leaves the map, and auto-resolve then reads false.
        request.execute(clientRequest);
        assertEquals("printer off", source.a.result);
        assertEquals(List.of(List.of("printer off", client)), calls);
        assertEquals(List.of(new RegistrationKey("payments")), List.copyOf(listeners.keySet()));
        assertFalse(request.isAutoResolving(clientRequest));

        g1.h_2 unknown = new g1.h_2();
        // A key with no registration must complete its task with false.
        new UnregisterRequest(new RegistrationKey("scanner"), unknown).execute(clientRequest);
        assertEquals(false, unknown.a.result);
    }

    @Test
    public void unregisterFailsTheTaskAndRethrowsADeadObject() {
        Map<RegistrationKey, ListenerRegistration> listeners = new HashMap<>();
        listeners.put(new RegistrationKey("printer"), new ListenerRegistration(null, call("x", new DeadObjectException())));
        g1.h_2 source = new g1.h_2();
        // A DeadObjectException from the unregister call must fail the task with a
        // REMOTE_EXCEPTION ApiException and still be rethrown.
        assertThrows(DeadObjectException.class,
                () -> new UnregisterRequest(new RegistrationKey("printer"), source).execute(new ClientRequest(client, listeners)));
        assertEquals(CommonStatusCodes.REMOTE_EXCEPTION, ((ApiException) source.a.exception).getStatusCode());
    }
}
