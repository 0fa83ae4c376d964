/*
 * Sends every interface call on a JDK dynamic proxy to a single Function, giving it the proxy,
 * method and arguments together in InterfaceProxyInvokeParam. getProxy builds the proxy for the
 * interface itself, or for the interfaces a class declares directly. invoke answers hashCode,
 * equals and toString itself, then checks the function's result against the method's declared
 * return type before returning it.
 */
package shz;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

import shz.p.Message;
import shz.p.Validator;

/**
 * 接口代理
 */
public final class InterfaceProxy implements InvocationHandler {
    /**
     * Proxy passes args as null when the called method takes no arguments.
     */
    public static final class InterfaceProxyInvokeParam {
        private final Object proxy;
        private final Method method;
        private final Object[] args;

        public Object getProxy() {
            return proxy;
        }

        public Method getMethod() {
            return method;
        }

        public Object[] getArgs() {
            return args;
        }

        InterfaceProxyInvokeParam(Object proxy, Method method, Object[] args) {
            this.proxy = proxy;
            this.method = method;
            this.args = args;
        }
    }

    private final Function<InterfaceProxyInvokeParam, ?> executor;

    private InterfaceProxy(Function<InterfaceProxyInvokeParam, ?> executor) {
        this.executor = executor;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // hashCode, equals and toString are answered here and never reach the executor. equals is
        // identity.
        if (method.getDeclaringClass() == Object.class)
            switch (method.getName()) {
                case "hashCode":
                    // Every proxy hashes to 0, which stays consistent with identity equality.
                    return 0;
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "";
                case "getClass":
                case "notify":
                case "notifyAll":
                case "wait":
                case "clone":
                case "finalize":
                    return null;
                default:
                    break;
            }
        Object result = executor.apply(new InterfaceProxyInvokeParam(proxy, method, args));
        // Void methods return null whatever the executor produced.
        if (method.getReturnType() == void.class)
            return null;
        // A null result for a primitive return type is refused here, since unboxing it would fail.
        Validator.requireNon(result == null && method.getReturnType().isPrimitive(), Message.NoSuchMethodException);
        if (result == null)
            return null;
        // A non-null result must pass AccessibleHelp.canCast to the declared return type.
        Validator.requireNon(!AccessibleHelp.canCast(result.getClass(), method.getReturnType()), Message.NoSuchMethodException);
        return result;
    }

    public static <T> T getProxy(Class<T> cls, Function<InterfaceProxyInvokeParam, ?> executor, boolean save) {
        Validator.requireNonAnyNull(cls, executor);
        Class<?>[] interfaces;
        // cls must be an interface or declare at least one interface itself.
        Validator.requireNon(R.isEmpty(interfaces = cls.getInterfaces()) && !cls.isInterface());
        if (save)
            System.getProperties().setProperty("jdk.proxy.ProxyGenerator.saveGeneratedFiles", "true");
        // For a class, the proxy implements only the interfaces the class declares directly, not
        // the class itself. The thread's context class loader defines the proxy class.
        return (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), cls.isInterface() ? new Class[]{cls} : interfaces, new InterfaceProxy(executor));
    }

    public static <T> T getProxy(Class<T> cls, Function<InterfaceProxyInvokeParam, ?> executor) {
        return getProxy(cls, executor, false);
    }
}
