package shz.s.cache;

/**
 * @template RefType 引用类型
 **/
public enum RefType {
    /**
     * WEAK referents may be cleared at any collection; SOFT ones are usually kept until memory is
     * tight.
     */
    SOFT, WEAK
}
