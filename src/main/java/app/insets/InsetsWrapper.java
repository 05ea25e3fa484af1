/*
 * Holds one platform insets object and defines equality and hashing by that object, so wrappers
 * around equal insets compare equal and share a hash. IMPL is a single DefaultImpl created when
 * the class loads.
 */
package app.insets;

/** Wraps a platform insets object; null stays null in both directions. */
public class InsetsWrapper {
    public static final Impl IMPL;
    public final Object insets;

    public interface Impl {
    }

    public static class BaseImpl implements Impl {
    }

    public static class ExtendedImpl extends BaseImpl {
        public ExtendedImpl() {
        }
    }

    public static class DefaultImpl extends ExtendedImpl {
        public DefaultImpl() {
        }
    }

    static {
        IMPL = new DefaultImpl();
    }

    public InsetsWrapper(Object obj) {
        this.insets = obj;
    }

    public static Object unwrap(InsetsWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        return wrapper.insets;
    }

    public static InsetsWrapper wrap(Object obj) {
        if (obj == null) {
            return null;
        }
        return new InsetsWrapper(obj);
    }

    /**
     * Returns 0 for a null inner object, which matches equals treating two null-holding wrappers
     * as equal.
     */
    @Override
    public int hashCode() {
        Object obj = this.insets;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass is never equal to a plain
        // wrapper.
        if (obj == null || InsetsWrapper.class != obj.getClass()) {
            return false;
        }
        InsetsWrapper other = (InsetsWrapper) obj;
        Object insets = this.insets;
        Object otherInsets = other.insets;
        if (insets == null) {
            if (otherInsets != null) {
                equal = false;
            }
        } else {
            equal = insets.equals(otherInsets);
        }
        return equal;
    }
}
