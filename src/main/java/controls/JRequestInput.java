/*
 * A small text-input dialog with a prompt, a text field and Cancel/OK buttons, opened through two
 * static methods. showDialog opens a non-modal dialog for each key, brings a still-visible one to
 * the front instead of opening another, and passes the entered text to a Callback. showDialogModal
 * blocks until the dialog closes. It returns the text, or null after Cancel, Escape or the close
 * box.
 */
package controls;

import interfaces.Callback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class JRequestInput extends javax.swing.JDialog {


	/**
	 * initialValue must not be null, because its toString fills the text field.
	 */
	private JRequestInput(java.awt.Frame parent, String title, String prompt, String okButton, Object initialValue, Callback callback, boolean modal) {
		super(parent, modal);
		this.modal = modal;
		this.callback = callback;
		// initComponents creates the label, field and buttons, so it must run before their texts
		// are set below.
		initComponents();
		setTitle(title);
		this.prompt.setText(prompt);
		btnOk.setText(okButton);
		text.setText(initialValue.toString());
		setAlwaysOnTop(true);

		// Enter triggers OK. Escape closes the dialog, leaving returnValue null and the
		// callback uncalled.
		getRootPane().setDefaultButton(btnOk);
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		prompt = new JLabel();
		text = new JTextField();
		btnCancel = new JButton();
		btnOk = new JButton();

		// Disposing on close, like Cancel and Escape, leaves returnValue null and the callback
		// uncalled.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		prompt.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 11));
		prompt.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		prompt.setLabelFor(text);
		// These placeholder texts are always replaced by the constructor's arguments.
		prompt.setText("Hello:");

		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});

		btnOk.setText("Go to Line");
		btnOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOkActionPerformed(evt);
			}
		});

		// In this GroupLayout the text field starts at 283 pixels wide and can grow. The buttons
		// sit right-aligned after a 107-pixel lead gap.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
										.addContainerGap()
										.add(prompt)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(text, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE))
										.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
												.add(107, 107, 107)
												.add(btnCancel)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
												.add(btnOk)))
												.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(text, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(prompt))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
										.add(btnOk)
										.add(btnCancel))
										.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// pack sizes the dialog to the layout before the caller positions it relative to the
		// parent.
		pack();
	}

	private boolean modal = false;
	private Callback callback = null;
	private String returnValue = null;
	/**
	 * The map links caller keys to the dialogs opened for them. Its weak keys let an entry
	 * disappear once the key string is no longer held elsewhere, after which a new dialog is
	 * created.
	 */
	private static	WeakHashMap<String, JRequestInput> map = new WeakHashMap<String, JRequestInput>();

	
	// Brings an already visible dialog with the same key to the front instead of opening another
	public static void showDialog(java.awt.Frame parent, String key, String title, String prompt, String okButton, Object initialValue, Callback callback) {
		// A disposed dialog is not visible, so it falls through and is replaced in the map by a
		// fresh dialog.
		if(map.containsKey(key)) {
			if(map.get(key).isVisible()) {
				map.get(key).toFront();
				return;
			}
		}
		JRequestInput jri = new JRequestInput(parent, title, prompt, okButton, initialValue, callback, false);
		map.put(key, jri);
		jri.setLocationRelativeTo(parent);
		jri.setVisible(true);
	}

	public static String showDialogModal(java.awt.Frame parent, String key, String title, String prompt, String okButton, Object initialValue) {
		JRequestInput jri = new JRequestInput(parent, title, prompt, okButton, initialValue, null, true);
		jri.setLocationRelativeTo(parent);
		// For a modal dialog setVisible blocks until the dialog is disposed, so returnValue is
		// final when it is read.
		jri.setVisible(true);
		return jri.returnValue;
	}

	private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
		// The text is captured now. The callback and dispose run on a later event-thread turn, so
		// for a modal dialog setVisible returns only after the callback step.
		this.returnValue = text.getText();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		// The callback receives the dialog itself and the entered text.
		if(callback!=null)callback.action(JRequestInput.this, returnValue);
		dispose();
			}
		});
	}

	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
		this.returnValue = null;
		dispose();
	}

	private javax.swing.JButton btnCancel;
	private javax.swing.JButton btnOk;
	private javax.swing.JLabel prompt;
	private javax.swing.JTextField text;

}
