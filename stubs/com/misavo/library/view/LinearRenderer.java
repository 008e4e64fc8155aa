// Stand-in for the part of the MisaVo video ad library (com.misavo.library) missing from the tree: only the members the in-tree library classes call; it plays no ads and makes no network traffic.
package com.misavo.library.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.misavo.library.config.AdConfig2;
import com.misavo.library.dto.AdData;

/** Plays nothing: start reports an error to the listener on the main thread. */
public class LinearRenderer extends FrameLayout {
    private RendererListener listener;

    public LinearRenderer(Context context) {
        super(context);
    }

    public void setPublisherData(AdConfig2 config) {
    }

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    public void start(AdData data) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(RendererListener.EVENT_ERROR, "No video");
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void destroy() {
        listener = null;
    }
}
