/*
 * Handles keys on a line's input component. Plain Enter trims the text, resizes the line and
 * executes it, and Shift+Enter inserts a newline. Two backspaces on empty text remove the line,
 * and arrow keys move focus between the View's lines. Pressed and typed keys only resize; the rest
 * of the handling runs on key release.
 */
package uicomponents;

import gui.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class LineKeyListener implements KeyListener {
    private Line line;

    public LineKeyListener(final Line line) {
        this.line = line;
        line.getInputComponent().addKeyListener(this);
        // Plain Enter is bound as a focused keyboard action, so it executes the line instead of
        // reaching the editor as a newline. While simulated is set, one Enter is swallowed and the
        // flag is cleared.
        line.getInputComponent().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (simulated) {
                    simulated = false;
                    return;
                }
                line.getInputComponent().setText(line.getInputComponent().getText().trim());
                line.resetSize();
                line.exec();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    }


    public void keyTyped(KeyEvent evt) {
        line.resetSize();
    }

    public void keyPressed(KeyEvent evt) {
        line.resetSize();
    }

    private boolean simulated = false;
    private int trials = 0;

    public void keyReleased(KeyEvent evt) {
        JTextComponent input = line.getInputComponent();
        View parent = line.getParent();

        if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isShiftDown()) {
            // Shift+Enter does not match the unmodified Enter binding, so the newline is inserted
            // here by hand.
            input.replaceSelection("\n");
            line.resetSize();
        }
        if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE && input.getText().equals("")) {
            // A second backspace on an empty line removes it
            trials++;
            // trials is cleared at the end of other key releases, except after Meta+Up or
            // Meta+Down, so two backspace releases in a row on empty text are needed.
            if (trials == 2)
                line.getParent().remove(line);
            return;
        }
        if (evt.isMetaDown() && evt.getKeyCode() == KeyEvent.VK_UP) {
            line.getParent().first().focus();
            evt.consume();
            return;
        } else if (evt.isMetaDown() && evt.getKeyCode() == KeyEvent.VK_DOWN) {
            line.getParent().last().focus();
            evt.consume();
            return;
        }

        // Up leaves the line only when the selection starts at position 0, so Up inside multi-line
        // text still moves the caret.
        if (evt.getKeyCode() == KeyEvent.VK_UP && input.getSelectionStart() == 0 && parent.prev(line) != null)
            parent.prev(line).focus();
        // Down moves on once the caret is within the last two characters. With 10 characters, the
        // caret must be at 8 or later; empty text also passes this test.
        if (evt.getKeyCode() == KeyEvent.VK_DOWN && input.getSelectionStart() >= input.getText().length() - 2 && parent.next(line) != null)
            parent.next(line).focus();

        trials = 0;
        simulated = false;
    }
}
