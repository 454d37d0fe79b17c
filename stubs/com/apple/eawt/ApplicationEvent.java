// Stand-in for the macOS host's com.apple.eawt.ApplicationEvent (not available off macOS).
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {
    private final String filename;
    private boolean handled;

    public ApplicationEvent(Object source, String filename) {
        super(source);
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
