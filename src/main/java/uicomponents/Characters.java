/*
 * A palette of buttons, one per character code from 945 through 969, kept in a single shared
 * dialog that getInstance builds lazily. The dialog is non-focusable, so clicking a button leaves
 * keyboard focus in the editor, and the button's text replaces the selection in the focused text
 * component. A global key listener uppercases every label while shift is held and restores the
 * original characters by button index once it is released.
 */
package uicomponents;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.widgets.WindowDragger;

import controls.GradientPane;

import gui.Solution;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Greek character palette
 */
public class Characters extends JPanel {

    /**
     * Singleton state. The dialog is assigned before the instance is constructed, because the key
     * listener registered in the constructor reads it.
     */
    private static Characters instance;
    private static JDialog dialog;

    /**
     * Creates the palette of Greek letter buttons
     */
    public Characters() {
        initComponents();

        // 25 buttons are added in order, so the button at index i always shows code 945+i, which
        // the shift handler relies on to restore labels.
        for(int i=945; i<=969; i++) {
            final JButton btn = HudWidgetFactory.createHudButton(Character.toString((char)i));
            cont.add(btn);
            
            btn.setFont(btn.getFont().deriveFont(16f));
            btn.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Reads the focus owner at click time. Because the dialog never takes
                            // focus, this is still the text component being edited.
                            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                            if(c instanceof JTextComponent)
                                ((JTextComponent)c).replaceSelection(btn.getText());
                        }
            });
            
            btn.setPreferredSize(new Dimension(50,30));
        }
        
        setPreferredSize(new Dimension(200, 320));
        
        // Switch between upper and lower case letters while shift is held
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                // Key events are ignored while the palette is hidden, although the listener stays
                // registered with the toolkit.
                if(!dialog.isVisible())
                    return;
                    
                // Only key events are delivered under KEY_EVENT_MASK, which makes the KeyEvent
                // cast hold. Every key event with shift down uppercases all labels.
                if(((KeyEvent)event).isShiftDown()) {
                    for(int i=0; i<cont.getComponentCount(); i++)
                        ((JButton)cont.getComponent(i)).setText(
                            ((JButton)cont.getComponent(i)).getText().toUpperCase());
                } else {
                    // Labels are rebuilt from their index rather than lowercased, so they return
                    // exactly to the codes assigned at construction.
                    for(int i=0; i<cont.getComponentCount(); i++)
                        ((JButton)cont.getComponent(i)).setText(Character.toString((char)(945+i)));
                }
                    
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }
    
    public static JDialog getInstance() {
        if(instance == null) {
            // Created before the instance, so the listener's visibility check sees a dialog.
            dialog = new JDialog(Solution.instance, "Characters Palette");
            dialog.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
            dialog.getRootPane().putClientProperty("Window.style", "small");
            dialog.setLocationRelativeTo(null);

            instance = new Characters();
            dialog.getContentPane().add(instance);

            // A non-focusable window keeps replaceSelection aimed at the editor's text component.
            dialog.setFocusableWindowState(false);
            dialog.setResizable(false);
            
            dialog.pack();

            // Dragging on the gradient panel moves the whole dialog.
            new WindowDragger(dialog, instance.cont); 
        }
        
        return dialog;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Gradient background from black to mid gray sits behind the buttons.
        cont =  new GradientPane();

        setOpaque(false);
        setLayout(new BorderLayout());

        cont.setColor1(new java.awt.Color(0, 0, 0));
        cont.setColor2(new java.awt.Color(102, 102, 102));

        add(cont, BorderLayout.CENTER);
    }
    // Variables declaration - do not modify                     
        private GradientPane cont;
    // End of variables declaration                   
    // </editor-fold>
}
