/*
 * Whenever any component passed to the constructor gains focus, this marks the line active in its
 * View and has Solution.instance scroll it into view. The constructor registers the listener on
 * each of those components itself.
 */
package uicomponents;

import gui.Solution;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

public class LineFocusListener implements FocusListener {
    private Line line;

    public void focusGained(FocusEvent e) {
        line.getParent().notifyLineActivation(line);
        Solution.instance.ensureVisible(line.getComponent());
    }

    public void focusLost(FocusEvent e) {
    }

    public LineFocusListener(Line line, JComponent... focusable) {
        this.line = line;
        for (int i = 0; i < focusable.length; i++) {
            focusable[i].addFocusListener(this);
        }
    }

}
