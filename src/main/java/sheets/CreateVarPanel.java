/*
 * Shows a sheet where the user names a new variable and picks one of five types, then creates that
 * variable in the current view's kernel and opens it for editing. getInstance builds the dialog
 * and panel on each call and stores both in static fields. The button handlers, the Escape action
 * and go() all act on the static dialog, so they always close the most recently built one. go()
 * joins the name and a type-specific default value into one assignment command, runs it, turns the
 * kernel's error flag into a message box, refreshes the variable list and then runs an edit
 * command for the new name.
 */
package sheets;

import controls.GlassPaneShadow;

import gui.Solution;
import gui.View;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class CreateVarPanel extends javax.swing.JPanel {
	/**
	 * Replaced by each getInstance call and read at event time by Cancel, Escape and go(), so each
	 * of them disposes whichever dialog was built last.
	 */
	private static JDialog dialog;
	private static CreateVarPanel panel;

	/**
	 * Private, so panels are only made inside getInstance, where they are wired to the static
	 * dialog.
	 */
	private CreateVarPanel() {
		initComponents();
	}

	/**
	 * Builds a new document-modal sheet on every call rather than reusing the previous one. Enter
	 * runs btnGo through the default button, and Escape, Cancel and Go dispose the dialog.
	 */
	public static JDialog getInstance() {
		dialog = new JDialog(Solution.instance, "Create variable",
				JDialog.ModalityType.DOCUMENT_MODAL);
		// Asks the macOS look and feel to show the dialog as a sheet attached to the main window
		// rather than as a separate window.
		dialog.getRootPane().putClientProperty("apple.awt.documentModalSheet",
				Boolean.TRUE);
		GlassPaneShadow gps = new GlassPaneShadow(dialog);
		dialog.setGlassPane(gps);
		gps.setVisible(true);

		panel = new CreateVarPanel();
		panel.setOpaque(false);
		// This must come after the panel is built, because btnGo only exists once initComponents
		// has run. Pressing Enter then fires btnGo and reaches go().
		dialog.getRootPane().setDefaultButton(panel.btnGo);

		dialog.getContentPane().add(panel);
		dialog.setResizable(false);
		// Packing after the panel is added sizes the fixed-size dialog from the layout's preferred
		// sizes.
		dialog.pack();

		// WHEN_IN_FOCUSED_WINDOW lets Escape work while any child has focus, including the text
		// field.
		dialog.getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The dialog is returned unshown. Because it is document-modal, the caller's
		// setVisible(true) blocks until one of the dispose paths runs.
		return dialog;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
        private void initComponents() {

                jLabel1 = new JLabel();
                jPanel1 = new JPanel();
                btnCancel = new JButton();
                btnGo = new JButton();
                varName = new JTextField();
                jLabel2 = new JLabel();
                varType = new JComboBox<>();
                jSeparator1 = new JSeparator();

                setBackground(new Color(0, 0, 0));
                // A minimum height of 0 leaves the height to the layout, so only the width has a
                // floor.
                setMinimumSize(new Dimension(359, 0));
                setOpaque(false);

                jLabel1.setText("Name of the new variable:");

                jPanel1.setOpaque(false);
                jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));

                btnCancel.setText("Cancel");
                btnCancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                btnCancelActionPerformed(evt);
                        }
                });
                jPanel1.add(btnCancel);

                btnGo.setText("Create variable");
                btnGo.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                btnGoActionPerformed(evt);
                        }
                });
                jPanel1.add(btnGo);

                // This text becomes the left side of the command unchanged, so untouched input
                // creates a variable called var.
                varName.setText("var");

                jLabel2.setText("Type:");

                // go() picks the command by index, so this order must match it: 0 Matrix, 1
                // Vector, 2 Function, 3 Number, 4 String. If the list is reordered, go() must be
                // changed in the same way.
                varType.setModel(new DefaultComboBoxModel<>(new String[]{"Matrix", "Vector", "Function", "Number", "String"}));

                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                // The 129-pixel gap pushes "Type:" to the right inside the label column. Both
                // fields start after the wider of the two labels and stretch together from 192
                // pixels.
                layout.setHorizontalGroup(
                        layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(layout.createSequentialGroup()
                                                                .add(129, 129, 129)
                                                                .add(jLabel2))
                                                        .add(jLabel1))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(varName, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
                                                        .add(varType, 0, 192, Short.MAX_VALUE)))
                                        .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
                );
                // The gap of 24 pixels or more above the separator takes up any extra height, so
                // the button row stays at the bottom.
                layout.setVerticalGroup(
                        layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(varName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel1))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.CENTER)
                                        .add(jLabel2)
                                        .add(varType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED, 24, Short.MAX_VALUE)
                                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
                );
        }// </editor-fold>//GEN-END:initComponents

	private void btnGoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnGoActionPerformed
		go();
	}//GEN-LAST:event_btnGoActionPerformed

	private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
		// Closes the sheet without running any kernel command.
		dialog.dispose();
	}//GEN-LAST:event_btnCancelActionPerformed

	/**
	 * Creates the variable with a default value of the chosen type and opens it for editing.
	 */
	private void go() {
		// The dialog is closed before the command runs. A name the kernel rejects, or any exception
		// from building or running the commands, is shown in a message and nothing is opened.
		dialog.dispose();
		// The view is read once, so the create command, listvars and edit all go to the same
		// kernel.
		View view = Solution.instance.getCurrentView();
		Solution.instance.requestFocus();
		try {
			// The name is used exactly as typed, with no trimming. For example, var with Matrix
			// gives "var= matrix(5, 5, 0)", and var with Function gives "var(x) = x".
			String cmd = varName.getText();
			if (varType.getSelectedIndex() == 0) {
				cmd += "= matrix(5, 5, 0)";
			} else if (varType.getSelectedIndex() == 1) {
				cmd += "= vector(5)";
			} else if (varType.getSelectedIndex() == 2) {
				cmd += "(x) = x";
			} else if (varType.getSelectedIndex() == 3) {
				cmd += "= 0";
			} else if (varType.getSelectedIndex() == 4) {
				cmd += "= ''";
			}
			view.getKernel().exec(cmd);
			// A failure recorded only through the kernel's error flag is rethrown here, so it
			// reaches the same message box as a thrown exception and the edit step is skipped.
			if (view.getKernel().getError()) {
				throw new Exception(view.getKernel().getErrorMsg());
			}
			// The variable list is refreshed before the editor opens, so the new variable already
			// appears there.
			view.getKernel().listvars();
			System.out.println(cmd);

			// The name is wrapped in single quotes, so var gives edit('var').
			view.getKernel().exec("edit('" + varName.getText() + "')");
		} catch (Exception ex) {
			// The main window owns the error box because the sheet was disposed before the command
			// ran.
			JOptionPane.showMessageDialog(Solution.instance, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
        private JButton btnCancel;
        private JButton btnGo;
        private JLabel jLabel1;
        private JLabel jLabel2;
        private JPanel jPanel1;
        private JSeparator jSeparator1;
        private JTextField varName;
        /**
         * Only getSelectedIndex is read, so the item type is never used.
         */
        private JComboBox varType;
        // End of variables declaration//GEN-END:variables
}
