package shz.s;

/**
 * ID生产者
 * @param <ID> id
 * @param <R> 解析结果
 */
public interface IdProducer<ID, R> {

    ID next();

    /**
     * Decodes an id produced by next() into an R.
     */
    R analyze(final ID id);

}
