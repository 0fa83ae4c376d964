package shz.p;

/*
    200      成功
    400      失败
    500~     异常
 */
public interface Message {
    int code();

    String msg();

    default boolean error() {
        return code() != 200;
    }

    final class OkMessage implements Message {
        final String msg;

        OkMessage(String msg) {
            this.msg = msg;
        }

        @Override
        public int code() {
            return 200;
        }

        @Override
        public String msg() {
            return msg;
        }

        @Override
        public boolean error() {
            return false;
        }
    }

    final class FailMessage implements Message {
        final int code;
        final String msg;

        FailMessage(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public int code() {
            return code;
        }

        @Override
        public String msg() {
            return msg;
        }

        @Override
        public boolean error() {
            return true;
        }
    }

    Message SUCCESS = new OkMessage("成功");

    static Message ok(String msg) {
        return msg == null ? SUCCESS : new OkMessage(msg);
    }

    static Message ok() {
        return SUCCESS;
    }

    Message SERVER_ERROR = new FailMessage(500, "系统错误");

    static Message fail(String msg) {
        return msg == null ? SERVER_ERROR : new FailMessage(400, msg);
    }

    static Message fail(String format, Object arg) {
        return new FailMessage(400, String.format(format, arg));
    }

    static Message fail(String format, Object arg1, Object arg2) {
        return new FailMessage(400, String.format(format, arg1, arg2));
    }

    static Message fail(String format, Object... args) {
        return new FailMessage(400, String.format(format, args));
    }

    static Message fail(int code, String msg) {
        if (code == 200) throw new IllegalStateException();
        return code == 400 ? fail(msg) : new FailMessage(code, msg);
    }

    static Message fail(int code, String format, Object arg) {
        return fail(code, String.format(format, arg));
    }

    static Message fail(int code, String format, Object arg1, Object arg2) {
        return fail(code, String.format(format, arg1, arg2));
    }

    static Message fail(int code, String format, Object... args) {
        return fail(code, String.format(format, args));
    }

    static Message serverError(String msg) {
        return msg == null ? SERVER_ERROR : new FailMessage(500, msg);
    }

    static Message serverError(String format, Object arg) {
        return new FailMessage(500, String.format(format, arg));
    }

    static Message serverError(String format, Object arg1, Object arg2) {
        return new FailMessage(500, String.format(format, arg1, arg2));
    }

    static Message serverError(String format, Object... args) {
        return new FailMessage(500, String.format(format, args));
    }

    static Message of(Response<?> response) {
        return response == null ? SERVER_ERROR : response.error() ? fail(response.getCode(), response.getMsg()) : ok(response.getMsg());
    }

    static Message of(Throwable cause) {
        final Response<Object> fail = Response.fail(cause);
        return fail(fail.getCode(), fail.getMsg());
    }

    Message FORBIDDEN = fail(403, "禁止访问"),
            NOT_FOUND = fail(404, "资源不存在"),
            TIMEOUT = fail(408, "请求超时"),
            TOO_MANY_REQUESTS = fail(429, "服务器繁忙，请稍后再试"),
            UNAVAILABLE = fail(503, "服务不可用");

    Message IllegalArgumentException = fail("不合法或不正确的参数"),
            SecurityException = fail("非法侵犯"),
            UnsupportedOperationException = fail("不支持的操作请求"),
            IllegalAccessException = fail("拒绝访问");

    Message IllegalStateException = serverError("非法调用"),
            ClassNotFoundException = serverError("找不到此类"),
            CloneNotSupportedException = serverError("此类不支持克隆"),
            InstantiationException = serverError("接口或抽象类无法实例化"),
            InterruptedException = serverError("线程被中断"),
            NoSuchFieldException = serverError("请求的变量不存在"),
            NoSuchMethodException = serverError("请求的方法不存在"),
            ArithmeticException = serverError("异常的运算条件"),
            ArrayIndexOutOfBoundsException = serverError("数组索引超出范围"),
            ArrayStoreException = serverError("错误类型"),
            ClassCastException = serverError("不是实例的子类"),
            IllegalMonitorStateException = serverError("线程没有指定监视器"),
            IllegalThreadStateException = serverError("线程非法调用"),
            IndexOutOfBoundsException = serverError("索引超出范围"),
            NegativeArraySizeException = serverError("数组大小不能为负数"),
            NumberFormatException = serverError("字符串无法转换为数值类型"),
            StringIndexOutOfBoundsException = serverError("字符串索引为负，或者超出大小");
}
