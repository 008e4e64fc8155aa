/*
 * Task lifecycle states. Declaration order fixes ordinal() and compareTo, so reordering the
 * constants changes both.
 */
package unnamed;

public enum TaskState {
SCHEDULED, LOCKED, RUNNING, STOPPING, COMPLETE, FAILED
}
