// Stand-in for com.sun.awt.AWTUtilities, gone from JDK 11+: hands on to Window.setOpacity.
package com.sun.awt;

import java.awt.GraphicsDevice;
import java.awt.Window;

public class AWTUtilities {
    public static void setWindowOpacity(Window window, float opacity) {
        GraphicsDevice device = window.getGraphicsConfiguration().getDevice();
        if (!device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            return;
        }
        // Opacity needs an undecorated window, or a decorated one drawn by its look and feel.
        if (window instanceof java.awt.Frame && !((java.awt.Frame) window).isUndecorated()) {
            return;
        }
        if (window instanceof java.awt.Dialog && !((java.awt.Dialog) window).isUndecorated()) {
            return;
        }
        window.setOpacity(Math.max(0f, Math.min(1f, opacity)));
    }
}
