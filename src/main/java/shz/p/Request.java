package shz.p;

import java.io.Serializable;
import java.util.Arrays;
import java.util.function.Function;

import shz.AccessibleHelp;
import shz.R;

/**
 * 请求
 *
 * @param <ID> data id
 * @param <T>  data payload
 */
final public class Request<ID, T> implements Serializable {
    private static final long serialVersionUID = 6321800479274631329L;

    private final ID id;
    private final String version;
    private final T payload;
    private final long timestamp;

    private Request(ID id, String version, T payload) {
        this.id = id;
        this.version = version;
        this.payload = payload;
        this.timestamp = System.currentTimeMillis();
    }

    static public <ID, T> Request<ID, T> of(ID id, String version, T payload) {
        return new Request<>(id, version, payload);
    }

    static public <ID, T> Request<ID, T> of(ID id, T payload) {
        return of(id, "", payload);
    }

    static public <ID, T> Request<ID, T> of(T payload) {
        return of(null, "", payload);
    }

    static public <ID, T> Request<ID, T> of(Request<ID, ?> request, T payload) {
        return request == null ? of(payload) : of(request.id, request.version, payload);
    }

    static public <ID, T> Request<ID, T> of(Request<ID, ?> request) {
        return of(request, null);
    }

    static final public class ClassInfo implements Serializable {
        private static final long serialVersionUID = 3665381348076587378L;

        private final String classpath;
        private final Object[] initargs;
        private final byte[] classByte;

        public ClassInfo(String classpath, Object[] initargs, byte[] classByte) {
            this.classpath = classpath;
            this.initargs = initargs;
            this.classByte = classByte;
        }
    }

    public <U> Response<IdPayload<ID, U>> invoke(Function<Class<?>, Object> beanFunc) {
        if (R.isBlank(id)) return Response.fail(MISSING_ID);
        final IdPayload<ID, U> idPayload = IdPayload.of(id);
        if (!(payload instanceof RpcPayload)) return Response.fail(Message.IllegalStateException, idPayload);

        final RpcPayload<?> rpcPayload = (RpcPayload<?>) payload;
        if (R.isBlank(rpcPayload.className()) || R.isBlank(rpcPayload.methodName()))
            return Response.fail(RPC_MISSING_CLASS_NAME_OR_METHOD_NAME, idPayload);
        Object receiver = null;
        final Object data = rpcPayload.data();
        if (data instanceof ClassInfo) {
            final ClassInfo classInfo = (ClassInfo) data;
            if (R.nonEmpty(classInfo.classByte)) {
                receiver = AccessibleHelp.newObject(
                        rpcPayload.className(),
                        new AccessibleHelp.CustomClassLoader(name -> classInfo.classByte),
                        classInfo.initargs);
            }
            if (receiver == null && R.nonBlank(classInfo.classpath)) {
                receiver = AccessibleHelp.newObject(
                        rpcPayload.className(),
                        AccessibleHelp.getClassLoader(classInfo.classpath),
                        classInfo.initargs);
            }
        }
        if (receiver == null && beanFunc != null) {
            try {
                receiver = beanFunc.apply(AccessibleHelp.forName(rpcPayload.className()));
            } catch (Throwable t) {
                return Response.fail(t, idPayload);
            }
        }
        if (receiver == null) return Response.fail(RPC_MISSING_INSTANCE, idPayload);

        Object result;
        try {
            final Class<?>[] ptypes = Arrays.stream(rpcPayload.ptypes()).map(AccessibleHelp::forName).toArray(Class[]::new);
            result = R.isBlank(rpcPayload.rtype()) ?
                    AccessibleHelp.invoke(receiver, rpcPayload.methodName(), ptypes, rpcPayload.args())
                    :
                    AccessibleHelp.invoke(
                            receiver,
                            rpcPayload.methodName(),
                            AccessibleHelp.forName(rpcPayload.rtype()),
                            ptypes,
                            rpcPayload.args());
        } catch (Throwable t) {
            return Response.fail(t, idPayload);
        }
        if (result == null) return Response.ok(idPayload);
        if (result instanceof Response) {
            final Response<?> response = (Response<?>) result;
            return Response.of(response, IdPayload.of(id, response.getPayload()));
        }
        return Response.ok(IdPayload.of(id, result));
    }

    public <U> Response<IdPayload<ID, U>> invoke() {
        return invoke(AccessibleHelp::newObject);
    }

    static public Message MISSING_ID = Message.fail("缺少id"),
            MISSING_BODY = Message.fail("缺少数据"),
            RPC_MISSING_CLASS_NAME_OR_METHOD_NAME = Message.fail("缺少类名或方法名"),
            RPC_MISSING_INSTANCE = Message.serverError("RPC调用缺少实例");

    //Getter
    public ID id() {
        return id;
    }

    public String version() {
        return version;
    }

    public T payload() {
        return payload;
    }

    public long timestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "Request{" +
                "id=" + id +
                ", version='" + version + '\'' +
                ", payload=" + payload +
                ", timestamp=" + timestamp +
                '}';
    }
}
