// Stand-in for the macOS host's com.apple.eawt.ApplicationListener (not available off macOS).
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
    void handleAbout(ApplicationEvent ae);
    void handleOpenApplication(ApplicationEvent ae);
    void handleOpenFile(ApplicationEvent ae);
    void handlePreferences(ApplicationEvent ae);
    void handlePrintFile(ApplicationEvent ae);
    void handleQuit(ApplicationEvent ae);
    void handleReOpenApplication(ApplicationEvent ae);
}
