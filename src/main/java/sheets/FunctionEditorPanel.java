package sheets;

import com.explodingpixels.widgets.WindowDragger;

import controls.JRequestInput;

import gui.CommonMenuBar;
import gui.Solution;
import gui.Utils;
import gui.View;

import interfaces.Callback;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import math.Bridge;

/**
 * Panel for editing functions and loading them into the variable list.
 * The window title follows the function name as the text is edited.
 */
public class FunctionEditorPanel extends javax.swing.JPanel implements DocumentListener, ActionListener {
	/**
	 * Set by getInstance. updateTitle uses it on every document change, so it must be set before
	 * the text is edited.
	 */
	private JFrame frame;

	/** Creates new form FunctionEditorPanel */
	public FunctionEditorPanel() {
		initComponents();
		editor.setMinimumSize(new Dimension(1000, 0));
		editor.setPreferredSize(new Dimension(1000, 0));
		editor.setCaretPosition(0);
		// The listener is added after initComponents has set the starting text, so that text does
		// not trigger a title update while frame is still null.
		editor.getDocument().addDocumentListener(this);
		scrollPane.setPreferredSize(new Dimension(500, 500));
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		solEditor1 = new editing.SolEditor();
		scrollPane = new javax.swing.JScrollPane();
		editor = new editing.SolTextPane();
		toolbar = new javax.swing.JPanel();
		btnGo = new controls.JMacButton();

		setOpaque(false);
		setLayout(new java.awt.BorderLayout());

		scrollPane.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(102, 102, 102)));
		scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		editor.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(255, 255, 255), 4));
		editor.setFont(new java.awt.Font("Menlo", 0, 13)); // NOI18N
		editor.setText("function f(x)\n\treturn x^2;\nend");
		scrollPane.setViewportView(editor);

		add(scrollPane, java.awt.BorderLayout.CENTER);

		toolbar.setOpaque(false);
		toolbar.setPreferredSize(new java.awt.Dimension(103, 35));
		toolbar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 4));

		btnGo.setText("Load into Workspace");
		btnGo.setButtonType("segmentedTextured");
		btnGo.setFocusable(false);
		btnGo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		btnGo.setSegmentPosition(-1);
		btnGo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		btnGo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnGoActionPerformed(evt);
			}
		});
		toolbar.add(btnGo);

		add(toolbar, java.awt.BorderLayout.NORTH);
	}// </editor-fold>//GEN-END:initComponents

	private void btnGoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnGoActionPerformed
		try {
			View view = Solution.instance.getCurrentView();
			// The source is passed through Bridge.encode and placed inside a [=[ ... ]=]
			// long-bracket literal, which ends at the first ]=].
			view.getKernel().vm.eval("__insertlongfun([=["
					+ Bridge.encode(editor.getText()) + "]=])");
			view.getKernel().vm.eval("ans = \"Function loaded.\"");
			view.getKernel().listvars();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Only the text after the last "digits:" is shown. For example, "x:3: '=' expected"
			// yields " '=' expected". If nothing matches, the generic "Syntax error." is shown.
			String[] err = Utils.capture("^.+(\\d\\d?\\d?):(.+?)$",
					ex.getLocalizedMessage());
			String error = "Syntax error.";
			if (err != null) {
				error = err[1];
			}
			JOptionPane.showMessageDialog(frame,
					"<html><strong>Your code contains an error.</strong>" + "<br>" + error,
					"Syntax error",
					JOptionPane.ERROR_MESSAGE);
		}

	}//GEN-LAST:event_btnGoActionPerformed
	/**
	 * Replace editor's content with specified text.
	 * @param text
	 */
	public void setText(String text) {
		editor.setText(text);

		// Scroll to top.
		editor.setCaretPosition(0);
	}

	/**
	 * Retrieve window containing the given function definition.
	 * @return new window
	 */
	public static java.awt.Window getInstance(String fname, String args, String body) {
		FunctionEditorPanel panel = new FunctionEditorPanel();
		JFrame window = new JFrame("Function editor");
		panel.frame = window;

		window.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
		window.setLocationRelativeTo(Solution.instance);

		panel.setOpaque(false);
		window.getRootPane().setDefaultButton(panel.btnGo);

		window.getContentPane().add(panel);
		window.pack();

		// Close when escape key pressed.
		window.getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				window.dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// With the defaults this gives "function myfunction(x)", a new line, a tab, "return x^2",
		// a new line, then "end".
		panel.setText("function " + fname + args + "\n" + body + "\nend\n");
		new WindowDragger(window, panel.toolbar);


		CommonMenuBar cmb = CommonMenuBar.getInstance(panel);
		window.setJMenuBar(cmb.mb);
		cmb.setEnabled(false);
		// Everything is disabled first, then only the listed commands are re-enabled for this
		// window.
		cmb.setEnabled(true, "close", "cut", "copy", "paste", "undo", "redo", "gotoline");

		panel.frame = window;
		return window;
	}

	/**
	 * Retrieve window containing a default function definition.
	 * @return new window
	 */
	public static java.awt.Window getInstance() {
		return getInstance("myfunction", "(x)", "\treturn x^2");
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateTitle();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateTitle();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		updateTitle();
	}

	private void updateTitle() {
		// The title shows the first captured group, the function name. When the text does not
		// match, the previous title stays.
		String[] groups = Utils.capture("\\s*function\\s*([\\w\\d_]+?)\\(.*\\).+", editor.getText());
		if (groups != null) {
			frame.setTitle("Function: " + groups[0]);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("close")) {
			frame.dispose();
		} else if (cmd.equals("cut")) {
			editor.cut();
		} else if (cmd.equals("copy")) {
			editor.copy();
		} else if (cmd.equals("paste")) {
			editor.paste();
		} else if (cmd.equals("delete")) {
			editor.replaceSelection("");
		} else if (cmd.equals("selectall")) {
			editor.selectAll();
		} else if (cmd.equals("undo")) {
			editor.undoManager.undo();
		} else if (cmd.equals("redo")) {
			editor.undoManager.redo();
		} else if (cmd.equals("gotoline")) {
			// Request a line number from the user in a sheet
			JRequestInput.showDialog(frame, 
					"gotoline_fep", 
					"Go to Line", 
					"Line: ", 
					"Go to Line", "", new Callback() {
				public void action(Object source, Object param) {
					// Text that is not a whole number leaves the caret where it is.
					int line;
					try {
						line = Integer.valueOf((String) param);
					} catch (NumberFormatException ex) {
						return;
					}
					Integer[] lines = Utils.matches("\n", editor.getText());
					// Line numbers of 1 or below go to the start. Numbers above the count of
					// lines go to the end of the text. Line n starts just after the newline that
					// ends line n - 1.
					if (line <= 1) {
						editor.setCaretPosition(0);
					} else if (line > lines.length + 1) {
						editor.setCaretPosition(editor.getText().length());
					} else {
						editor.setCaretPosition(lines[line - 2] + 1);
					}
				}
			});

		}
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private controls.JMacButton btnGo;
	private editing.SolTextPane editor;
	private javax.swing.JScrollPane scrollPane;
	private editing.SolEditor solEditor1;
	private javax.swing.JPanel toolbar;
	// End of variables declaration//GEN-END:variables
}
