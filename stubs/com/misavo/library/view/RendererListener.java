// Stand-in for the part of the MisaVo video ad library (com.misavo.library) missing from the tree: only the members the in-tree library classes call; it plays no ads and makes no network traffic.
package com.misavo.library.view;

public interface RendererListener {
    String EVENT_ERROR = "error";
    String EVENT_STARTED = "started";
    String EVENT_PAUSED = "paused";
    String EVENT_RESUMED = "resumed";
    String EVENT_COMPLETED = "completed";

    void onEvent(String type, Object data);

    void onTimeUpdate(float duration, float remaining, boolean skippable, float skippableRemaining);
}
