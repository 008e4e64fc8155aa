/*
 * MRAID event kinds, each carrying the name passed to the JavaScript mraid object.
 */
package unnamed;

public enum MraidEvent {
    READY("ready"),
    ERROR("error");


    private String jsNotation;

    private MraidEvent(String jsNotation) {
        this.jsNotation = jsNotation;
    }

    public String getJsNotation() {
        return jsNotation;
    }



}
