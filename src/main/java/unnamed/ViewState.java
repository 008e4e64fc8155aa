/*
 * Four view states, each with a fixed code from 1 to 4 returned by getStateCode.
 */
package unnamed;

/**
 * Predefined view state types.
 */
public enum ViewState {
    LOADING(1),
    DEFAULT(2),
    EXPANDED(3),
    HIDDEN(4);

    private int stateCode;

    ViewState(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }

}
