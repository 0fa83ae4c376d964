package shz.p;

import java.util.function.Consumer;

/**
 * 响应异常
 */
final public class PRException extends RuntimeException {
    private static final long serialVersionUID = -3097788455538279952L;

    private final Message msg;

    private PRException(Message message, Throwable cause) {
        super(message.msg(), cause);
        this.msg = message;
    }

    /**
     * SERVER_ERROR
     */
    final static public PRException SERVER_ERROR = new PRException(Message.SERVER_ERROR, null);

    static public PRException of(Message message, Throwable cause) {
        return message == null ?
                cause == null ? SERVER_ERROR : new PRException(Message.SERVER_ERROR, cause) :
                new PRException(message, cause);
    }

    static public PRException of(Message message) {
        return message == null ? SERVER_ERROR : new PRException(message, null);
    }

    static public PRException of(Throwable cause) {
        return cause == null ? SERVER_ERROR : cause instanceof PRException ? (PRException) cause : new PRException(Message.of(cause), cause);
    }

    static public PRException of(String msg) {
        return msg == null ? SERVER_ERROR : new PRException(Message.serverError(msg), null);
    }

    static public PRException of(String format, Object arg) {
        return new PRException(Message.serverError(format, arg), null);
    }

    static public PRException of(String format, Object arg1, Object arg2) {
        return new PRException(Message.serverError(format, arg1, arg2), null);
    }

    static public PRException of(String format, Object... args) {
        return new PRException(Message.serverError(format, args), null);
    }

    static public PRException of(Throwable cause, String msg) {
        return msg == null ?
                cause == null ? SERVER_ERROR : new PRException(Message.SERVER_ERROR, cause) :
                new PRException(Message.serverError(msg), cause);
    }

    static public PRException of(Throwable cause, String format, Object arg) {
        return new PRException(Message.serverError(format, arg), cause);
    }

    static public PRException of(Throwable cause, String format, Object arg1, Object arg2) {
        return new PRException(Message.serverError(format, arg1, arg2), cause);
    }

    static public PRException of(Throwable cause, String format, Object... args) {
        return new PRException(Message.serverError(format, args), cause);
    }

    public Message msg() {
        return msg;
    }

    static public Error impossible() {
        return new Error("impossible!");
    }

    /**
     * @param t             exception
     * @param errorConsumer 非400错误回调
     * @return 异常响应结果
     */
    static public Response<?> exceptionCaught(Throwable t, Consumer<String> errorConsumer) {
        Response<?> result = Response.fail(t);
        if (result.getCode() != 400) errorConsumer.accept(String.format("code:%d,msg:%s", result.getCode(), result.getMsg()));
        if (result.getCode() == 500) result = Response.SERVER_ERROR;
        return result;
    }
}
