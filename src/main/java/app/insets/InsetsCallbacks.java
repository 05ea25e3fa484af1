package app.insets;

public class InsetsCallbacks {

    /**
     * The owner whose state InsetsApplier works on.
     */
    public interface InsetsOwner {
    }
}
