/*
 * Collects a name, an e-mail address and comments in a document-modal sheet and sends them as
 * URL-encoded query parameters in an HTTP request. getInstance builds a new dialog and panel on
 * each call and stores them in static fields, which the Cancel handler, the Escape action and the
 * sending thread all dispose. go() checks the fields on the event thread, then disables the send
 * button and shows a progress circle. A background thread then makes the request, reads the reply
 * to its end and passes every UI change back to the event thread through
 * SwingUtilities.invokeLater. On success the button reads "Thanks!" for about a second before the
 * sheet closes, and any exception closes the sheet and shows a connection error.
 */
package sheets;

import controls.GlassPaneShadow;
import controls.JProgressCircular;

import gui.Solution;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class FeedbackPanel extends javax.swing.JPanel {
	/**
	 * Read when an event or the sending thread runs, so later getInstance calls change which
	 * dialog they close.
	 */
	private static JDialog dialog;
	private static FeedbackPanel panel;

	private FeedbackPanel() {
		initComponents();
		txtName.requestFocusInWindow();
		// FlowLayout skips hidden components, so while the circle is hidden the two buttons sit
		// without its space.
		pc.setVisible(false);
	}

	/**
	 * Builds a new document-modal sheet on every call and replaces the static dialog and panel.
	 * Enter sends through the default button, and Escape disposes the dialog.
	 */
	public static JDialog getInstance() {
		dialog = new JDialog(Solution.instance, "Send feedback",
				JDialog.ModalityType.DOCUMENT_MODAL);
		dialog.getRootPane().putClientProperty("apple.awt.documentModalSheet",
				Boolean.TRUE);
		GlassPaneShadow gps = new GlassPaneShadow(dialog);
		dialog.setGlassPane(gps);
		gps.setVisible(true);

		panel = new FeedbackPanel();
		panel.setOpaque(false);
		// With btnGo as the default button, Enter runs go(), including its field checks.
		dialog.getRootPane().setDefaultButton(panel.btnGo);

		dialog.getContentPane().add(panel);
		dialog.setResizable(false);
		dialog.pack();

		dialog.getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Returned unshown, and the caller's setVisible(true) blocks until the sheet is disposed.
		return dialog;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
        private void initComponents() {
                GridBagConstraints gridBagConstraints;

                jLabel1 = new JLabel();
                jPanel1 = new JPanel();
                pc = new JProgressCircular();
                btnCancel = new JButton();
                btnGo = new JButton();
                jLabel2 = new JLabel();
                txtName = new JTextField();
                jLabel3 = new JLabel();
                txtEmail = new JTextField();
                jLabel4 = new JLabel();
                jScrollPane1 = new JScrollPane();
                txtComments = new JTextArea();

                setBackground(new Color(0, 0, 0));
                // Sets a floor for the dialog size that pack() computes.
                setMinimumSize(new Dimension(359, 243));
                setOpaque(false);
                setLayout(new GridBagLayout());

                // Style 1 is Font.BOLD.
                jLabel1.setFont(new Font("Lucida Grande", 1, 13));
                jLabel1.setText("♥ Feedback");
                // The matte border draws only a one-pixel grey line under the heading.
                jLabel1.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
                jLabel1.setPreferredSize(new Dimension(81, 24));
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                // Spans both the label column and the field column, so the heading's underline
                // runs across the full width.
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints.insets = new Insets(20, 20, 10, 20);
                add(jLabel1, gridBagConstraints);

                jPanel1.setOpaque(false);
                jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));

                // Added first, so the circle appears to the left of Cancel when it is shown.
                jPanel1.add(pc);

                btnCancel.setText("Cancel");
                btnCancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                btnCancelActionPerformed(evt);
                        }
                });
                jPanel1.add(btnCancel);

                btnGo.setText("Send feedback");
                btnGo.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                                btnGoActionPerformed(evt);
                        }
                });
                jPanel1.add(btnGo);

                // The button row sits in the field column on row 4, below the comments, and aligns
                // to the right edge.
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 4;
                gridBagConstraints.anchor = GridBagConstraints.EAST;
                gridBagConstraints.insets = new Insets(9, 18, 9, 20);
                add(jPanel1, gridBagConstraints);

                jLabel2.setText("Name: ");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 1;
                gridBagConstraints.anchor = GridBagConstraints.EAST;
                gridBagConstraints.insets = new Insets(0, 20, 0, 0);
                add(jLabel2, gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 1;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(0, 0, 5, 20);
                add(txtName, gridBagConstraints);

                jLabel3.setText("E-mail: ");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.anchor = GridBagConstraints.EAST;
                gridBagConstraints.insets = new Insets(0, 20, 5, 0);
                add(jLabel3, gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(0, 0, 5, 20);
                add(txtEmail, gridBagConstraints);

                jLabel4.setText("Comments: ");
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 3;
                gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
                gridBagConstraints.insets = new Insets(0, 20, 5, 0);
                add(jLabel4, gridBagConstraints);

                // The scroll bar is always shown, so the area keeps the same width when text grows
                // past five rows.
                jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

                // Twenty columns and five rows set the area's preferred size. Word wrapping keeps
                // long lines inside the visible width.
                txtComments.setColumns(20);
                txtComments.setLineWrap(true);
                txtComments.setRows(5);
                txtComments.setWrapStyleWord(true);
                jScrollPane1.setViewportView(txtComments);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 3;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.insets = new Insets(0, 0, 5, 20);
                add(jScrollPane1, gridBagConstraints);
        }// </editor-fold>//GEN-END:initComponents

	private void btnGoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnGoActionPerformed
		go();
	}//GEN-LAST:event_btnGoActionPerformed

	private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
		dialog.dispose();
	}//GEN-LAST:event_btnCancelActionPerformed

	/**
	 * Checks that all fields are filled in, then sends the feedback in a background thread.
	 */
	private void go() {
		// Trimming makes a field that holds only whitespace count as empty. The first empty field,
		// checked in the order name, e-mail, comments, gets a beep and the focus, and nothing is
		// sent.
		if (txtName.getText().trim().equals("")) {
			Toolkit.getDefaultToolkit().beep();
			txtName.requestFocusInWindow();
		} else if (txtEmail.getText().trim().equals("")) {
			Toolkit.getDefaultToolkit().beep();
			txtEmail.requestFocusInWindow();
		} else if (txtComments.getText().trim().equals("")) {
			Toolkit.getDefaultToolkit().beep();
			txtComments.requestFocusInWindow();
		} else {
			// A disabled default button fires no action, so a second click or Enter cannot start
			// another send. No path turns the button back on, because both outcomes dispose the
			// sheet.
			pc.setVisible(true);
			btnGo.setEnabled(false);
			btnGo.setText("Sending...");
			// The network work runs off the event thread so the sheet keeps repainting, with the
			// fields read here first. Connecting and reading each give up after 5000 ms.
			final String name = txtName.getText(), email = txtEmail.getText(), comments = txtComments.getText();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Each key and value is encoded as UTF-8 form data, so spaces become +.
						// Newlines in the comments are first turned into a backslash followed by
						// n, so "a" newline "b" is sent as a%5Cnb.
						String data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
						data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
						data += "&" + URLEncoder.encode("comments", "UTF-8") + "=" + URLEncoder.encode(comments.replace("\n", "\\n"), "UTF-8");

						String urlStr = "http://www.appmaker.example/feedback.php?" + data;
						// Writes the full request address, with the name and e-mail, to standard
						// output.
						System.out.println(urlStr);
						URL url = new URL(urlStr);
						URLConnection conn = url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						// Output is enabled, but nothing is written to the stream, so the request
						// body is empty and the fields travel only in the query string.
						conn.setDoOutput(true);

						OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
						wr.flush();
						wr.close();

						// The reply is read line by line and thrown away. Reading it to the end
						// waits for the server to answer, and the reader is closed when the block
						// ends.
						try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
							String line;
							while ((line = rd.readLine()) != null) {
							}
						}
						wr.close();
						// The label change runs on the event thread. The sleep that follows runs
						// on this background thread, so "Thanks!" stays visible for about one
						// second without blocking the interface.
						SwingUtilities.invokeLater(() -> btnGo.setText("Thanks!"));
						Thread.sleep(1000);
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run() {
								dialog.dispose();
							}
						});
					} catch (Exception ex) {
						// Any exception lands here, such as a timeout, a failed connection or an
						// interrupted sleep. The sheet closes first, and the message is then shown
						// over the main window.
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run() {
								dialog.dispose();
								JOptionPane.showMessageDialog(Solution.instance,
										"Could not connect to website.");
							}
						});

					}
				}
			}).start();

		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
        private JButton btnCancel;
        /**
         * Its text moves from "Send feedback" to "Sending..." and, on success, to "Thanks!".
         */
        private JButton btnGo;
        private JLabel jLabel1;
        private JLabel jLabel2;
        private JLabel jLabel3;
        private JLabel jLabel4;
        private JPanel jPanel1;
        private JScrollPane jScrollPane1;
        /**
         * A progress indicator that is shown only while a send is running.
         */
        private JProgressCircular pc;
        private JTextArea txtComments;
        private JTextField txtEmail;
        private JTextField txtName;
        // End of variables declaration//GEN-END:variables
}
