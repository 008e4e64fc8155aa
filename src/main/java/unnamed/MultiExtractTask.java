/*
 * Job extracting several sources into one target, built with true for Job's constructor flag. It
 * also holds skipErrors, skippedErrors and errorOccurred, which only change through their setters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MultiExtractTask extends Job {

    private String target;
    private boolean skipErrors;
    /**
     * Starts at 0 by Java default. Nothing in this class increments it, so it reads whatever a
     * caller last set.
     */
    private int skippedErrors;
    /**
     * False by default until setErrorOccurred is called.
     */
    private boolean errorOccurred;
    private final List<String> sources = new ArrayList<String>();

    public MultiExtractTask() {
        super(true);
    }

    /**
     * Live list with no setter: sources are added by mutating the returned list.
     */
    public List<String> getSources() {
        return sources;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isSkipErrors() {
        return skipErrors;
    }

    public void setSkipErrors(boolean skipErrors) {
        this.skipErrors = skipErrors;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    public void setErrorOccurred(boolean errorOccurred) {
        this.errorOccurred = errorOccurred;
    }

    public int getSkippedErrors() {
        return skippedErrors;
    }

    public void setSkippedErrors(int skippedErrors) {
        this.skippedErrors = skippedErrors;
    }

    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }
}
