/*
 * Pairs an id with an optional payload in an immutable, serializable holder; the private
 * constructor leaves the two of factories as the only way to build one, and the one-argument form
 * leaves the payload null.
 */
package shz.p;

import java.io.Serializable;

/**
 * 带id的数据
 *
 * @param <ID> data id
 * @param <T>  data payload
 */
final public class IdPayload<ID, T> implements Serializable {
    private static final long serialVersionUID = 2381937740466536925L;

    private final ID id;
    private final T payload;

    private IdPayload(ID id, T payload) {
        this.id = id;
        this.payload = payload;
    }

    static public <ID, T> IdPayload<ID, T> of(ID id) {
        return new IdPayload<>(id, null);
    }

    /**
     * payload为Object,以便传入任意响应数据
     */
    @SuppressWarnings("unchecked")
    static public <ID, T> IdPayload<ID, T> of(ID id, Object payload) {
        // The cast to T is unchecked, so a payload of the wrong type fails only where payload() is
        // used as T.
        return new IdPayload<>(id, (T) payload);
    }

    //Getter
    public ID id() {
        return id;
    }

    public T payload() {
        return payload;
    }

    @Override
    public String toString() {
        return "IdPayload{" +
                "id=" + id +
                ", payload=" + payload +
                '}';
    }
}
