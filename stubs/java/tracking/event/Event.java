package tracking.event;

/**
 * Stand-in for the tracking SDK's event: a name and the fields the app sets.
 */
public class Event {
    public final String name;
    public String roleName;
    public int roleLevel;
    public double price;
    public long duration;

    public Event(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " roleName=" + roleName + " roleLevel=" + roleLevel + " price=" + price + " duration=" + duration;
    }
}
