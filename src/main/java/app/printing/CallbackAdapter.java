/*
 * Serves as one of three callbacks, chosen by kind. Kind 0 hands the received map to the captured
 * activity on its UI thread. Kind 1 renders a collection element as text, showing the collection
 * itself as "(this Collection)" so a self-containing collection prints without recursing. Any
 * other kind ignores the argument and runs the captured Function0.
 */
package app.printing;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import in.cytatro.khatacopilot.MainActivity;

import java.util.Map;

public final class CallbackAdapter implements Function1<Object, Object> {
    public final int kind;
    public final Object captured;

    public CallbackAdapter(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                Map map = (Map) argument;
                MainActivity mainActivity = (MainActivity) captured;
                mainActivity.runOnUiThread(new G1.b_2(6, mainActivity, map));
                return Unit.INSTANCE;
            case 1:
                return argument == ((AbstractCollection) captured) ? "(this Collection)" : String.valueOf(argument);
            default:
                return ((Function0) captured).invoke();
        }
    }
}
