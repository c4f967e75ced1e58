package U1;

import app.printing.CallbackAdapter;

import java.util.AbstractCollection;
import java.util.StringJoiner;

// A collection whose text lists its elements, itself shown as "(this Collection)".
public abstract class d_2<E> extends AbstractCollection<E> {
    @Override
    public String toString() {
        CallbackAdapter printer = new CallbackAdapter(1, this);
        StringJoiner joiner = new StringJoiner(", ", "[", "]");
        for (E element : this) {
            joiner.add((String) printer.c(element));
        }
        return joiner.toString();
    }
}
