package unnamed;

/**
 * An execution event sent from the service to its clients. Each subclass's accept calls the
 * EventVisitor overload for its own type.
 */
public abstract class Event {
    public abstract void accept(EventVisitor visitor);
}
