package shz.p;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;

import shz.R;

/**
 * 响应
 * <br/>
 * 包含响应代码，业务数据等
 *
 * @see Message#error()
 */
final public class Response<T> implements Serializable {
    private static final long serialVersionUID = -8722429383636297276L;

    private final int code;
    private final String msg;
    private final T payload;
    private final long timestamp;

    private Response(int code, String msg, T payload) {
        this.code = code;
        this.msg = msg;
        this.payload = payload;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean error() {
        return this.code != 200;
    }

    private static final Response<?> SUCCESS = new Response<>(Message.SUCCESS.code(), Message.SUCCESS.msg(), null);

    static public <T> Response<T> ok(T payload) {
        return payload == null ?
                (Response<T>) SUCCESS :
                new Response<>(Message.SUCCESS.code(), Message.SUCCESS.msg(), payload);
    }

    static public <T> Response<T> ok() {
        return (Response<T>) SUCCESS;
    }

    public final static Response<?> SERVER_ERROR = new Response<>(Message.SERVER_ERROR.code(), Message.SERVER_ERROR.msg(), null);

    static public <T> Response<T> fail(String msg, T payload) {
        return msg == null ? (Response<T>) SERVER_ERROR : new Response<>(400, msg, payload);
    }

    static public <T> Response<T> fail(String msg) {
        return fail(msg, null);
    }

    static public <T> Response<T> fail() {
        return (Response<T>) SERVER_ERROR;
    }

    static public <T> Response<T> fail(int code, String msg, T payload) {
        if (code == 200) throw new IllegalStateException();
        return code == 400 ? fail(msg, payload) : new Response<>(code, msg, payload);
    }

    static public <T> Response<T> fail(int code, String msg) {
        return fail(code, msg, null);
    }

    static public <T> Response<T> fail(Message message, T payload) {
        return message == null ? (Response<T>) SERVER_ERROR : fail(message.code(), message.msg(), payload);
    }

    static public <T> Response<T> fail(Message message) {
        return fail(message, null);
    }

    static public <T> Response<T> fail(Throwable t, T payload) {
        if (t == null) return fail();
        if (t instanceof InvocationTargetException) t = ((InvocationTargetException) t).getTargetException();
        if (t instanceof PRException) return fail(((PRException) t).msg(), payload);
        if (t instanceof TimeoutException) return fail(Message.TIMEOUT, payload);
        if (R.nonBlank(t.getMessage())) return new Response<>(500, t.getMessage(), payload);
        return new Response<>(500, Arrays.stream(t.getStackTrace()).map(Object::toString).collect(Collectors.joining("\n")), payload);
    }

    static public <T> Response<T> fail(Throwable t) {
        return fail(t, null);
    }

    static public <T> Response<T> fail(Response<?> response, T payload) {
        return response == null ? fail() : fail(response.code, response.msg, payload);
    }

    static public <T> Response<T> fail(Response<?> response) {
        return fail(response, null);
    }

    static public <T> Response<T> of(Response<?> response, T payload) {
        return response == null ? fail() : response.error() ? fail(response.code, response.msg, payload) : ok(payload);
    }

    static public <T, D> Response<T> of(Response<? extends D> response, Function<D, T> mapper) {
        if (response == null || mapper == null) return fail();
        final T payload = mapper.apply(response.payload);
        return response.error() ? fail(response.code, response.msg, payload) : ok(payload);

    }

    static public <T> Response<T> of(Response<?> response) {
        return Response.<T, Object>of(response, o -> (T) o);
    }

    static public <T> Response<T> of(boolean flag) {
        return flag ? ok() : fail();
    }

    //Getter
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", payload=" + payload +
                ", timestamp=" + timestamp +
                '}';
    }
}
