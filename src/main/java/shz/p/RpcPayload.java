/*
 * Carries one remote call as serializable data: class and method names, the return type name, the
 * parameter type names, the arguments and an extra data value. Every field is final and set once
 * by the private constructor, so of is the single factory. The two arrays are stored as passed in,
 * so later writes to them by the caller show through this object.
 */
package shz.p;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 远程调用数据
 *
 * @param <T> 附加数据,如{@link Request.ClassInfo}
 */
final public class RpcPayload<T> implements Serializable {
    private static final long serialVersionUID = -4166468317880429105L;

    private final String className;
    private final String methodName;
    private final String rtype;
    private final String[] ptypes;
    private final Object[] args;
    private final T data;

    private RpcPayload(String className, String methodName, String rtype, String[] ptypes, Object[] args, T data) {
        this.className = className;
        this.methodName = methodName;
        this.rtype = rtype;
        this.ptypes = ptypes;
        this.args = args;
        this.data = data;
    }

    /**
     * @param className  类名
     * @param methodName 方法名
     * @param rtype      返回类型名,为空时直接反射调用
     * @param ptypes     参数类型名,基本类型写作"int"等
     * @param args       参数
     * @param data       附加数据
     */
    static public <T> RpcPayload<T> of(String className, String methodName, String rtype, String[] ptypes, Object[] args, T data) {
        return new RpcPayload<>(className, methodName, rtype, ptypes, args, data);
    }

    //Getter
    public String className() {
        return className;
    }

    public String methodName() {
        return methodName;
    }

    public String rtype() {
        return rtype;
    }

    /**
     * Returns the stored array itself, not a copy, so writing to it changes this payload; args
     * behaves the same.
     */
    public String[] ptypes() {
        return ptypes;
    }

    public Object[] args() {
        return args;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the contents of ptypes and args rather than their identity
        // hashes.
        return "RpcPayload{" +
                "className='" + className + '\'' +
                ", methodName='" + methodName + '\'' +
                ", rtype='" + rtype + '\'' +
                ", ptypes=" + Arrays.toString(ptypes) +
                ", args=" + Arrays.toString(args) +
                ", data=" + data +
                '}';
    }
}
