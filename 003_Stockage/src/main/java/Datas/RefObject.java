package Datas;

/**
 * Holds a value that a called method may replace: the caller reads argvalue afterwards.
 */
public class RefObject<T> {
	public T argvalue;

	public RefObject(T refarg) {
		argvalue = refarg;
	}
}
