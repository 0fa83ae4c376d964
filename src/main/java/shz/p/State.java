package shz.p;

public interface State<T> {
    T value();
}
