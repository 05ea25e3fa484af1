/*
 * Carries a single object reference, fixed when the holder is built.
 */
package app.device;

public class ValueHolder {
    public final Object value;

    public ValueHolder(Object obj) {
        this.value = obj;
    }
}
