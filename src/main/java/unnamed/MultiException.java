/*
 * A RuntimeException that carries a primary cause plus any number of extra throwables, whose stack
 * traces are printed after its own in the order they were added.
 */
package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An exception that is composed of multiple exceptions.
 */
public class MultiException extends RuntimeException {
  /**
   * Other exceptions that were thrown.
   */
  private final List<Throwable> suppressedErrors = new ArrayList<Throwable>();

  public MultiException(String detailMessage) {
    super(detailMessage);
  }

  public MultiException(String message, Throwable primaryException) {
    super(message, primaryException);
  }

  public MultiException(Throwable primaryException) {
    super(primaryException);
  }

  public MultiException(Throwable primaryException,
    Throwable... extraExceptions) {
    super(primaryException);
    // A null varargs array would throw here; the extra exceptions keep the order they were passed
    // in.
    Collections.addAll(this.suppressedErrors, extraExceptions);
  }

  public List<Throwable> getSuppressedErrors() {
    // Returns the live list, so callers can add further errors to it.
    return this.suppressedErrors;
  }

  @Override
  public void printStackTrace(PrintStream err) {
    super.printStackTrace(err);
    Throwable t;
    // next() assigns t in the body and the update clause prints it, so each extra trace follows
    // the primary one.
    for (Iterator<Throwable> iterator = this.suppressedErrors.iterator(); iterator
      .hasNext(); t.printStackTrace(err)) {
      t = iterator.next();
    }
  }

  @Override
  public void printStackTrace(PrintWriter err) {
    super.printStackTrace(err);
    Throwable t;
    for (Iterator<Throwable> iterator = this.suppressedErrors.iterator(); iterator
      .hasNext(); t.printStackTrace(err)) {
      t = iterator.next();
    }
  }
}
