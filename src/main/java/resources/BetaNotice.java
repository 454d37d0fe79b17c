/*
 * Shows a modal welcome dialog for a preliminary build, with Continue, Quit and a checkbox that
 * controls whether the notice is shown again. Callers get the single shared dialog through
 * getInstance. It first compares the clock with a fixed expiry and ends the process once that has
 * passed, then creates the dialog once and resets focus, the default button and placement. The
 * constructor builds the form through initComponents and then overrides generated text and label
 * styling, so those steps must stay after that call. Continue hides the dialog and stores the
 * checkbox state in preferences, while Quit, Esc and a second key binding end the whole process.
 */
package resources;

import com.explodingpixels.widgets.WindowDragger;

import gui.Solution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;

/**
 * The beta notice.
 */
@SuppressWarnings("serial")
public class BetaNotice extends javax.swing.JDialog {
        /**
         * Shared dialog created lazily by getInstance. It stays null until the first call and is
         * never reset, so every later call reuses the parent frame and modality chosen on the
         * first call.
         */
        private static BetaNotice instance;

        /** Creates new form BetaNotice */
        public BetaNotice(java.awt.Frame parent, boolean modal) {
                // The modal flag is passed straight through, so when it is true setVisible(true)
                // blocks the caller until Continue hides the dialog.
                super(parent, modal);
                // Must run first: every component field used below is null until initComponents
                // assigns it.
                initComponents();
                // Replaces the placeholder text that initComponents puts in this label with the
                // running version string.
                lblVersion.setText("Version " + Solution.version);
                // Gives the three header labels the library's emphasized label look, replacing the
                // UI delegate installed by the form code.
                lblTitle.setUI(new com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI());
                lblVersion.setUI(new com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI());
                lblURL.setUI(new com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI());
                // Asks the look and feel for the small control size through the
                // JComponent.sizeVariant client property; a look and feel that does not read this
                // property draws the checkbox at its normal size.
                chkDontShow.putClientProperty("JComponent.sizeVariant", "small");

                // Quit the application when Esc is pressed
                getRootPane().registerKeyboardAction(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                                // Hides the dialog before System.exit, which ends the whole
                                // application, not only this dialog.
                                setVisible(false);
                                System.exit(0);
                        }
                }, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
                        javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
                // A second key binding with the same effect as Esc. Registering on the root pane
                // with WHEN_IN_FOCUSED_WINDOW makes it fire whichever child component holds the
                // focus.
                getRootPane().registerKeyboardAction(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                                setVisible(false);
                                System.exit(0);
                        }
                }, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q,
                        java.awt.event.KeyEvent.VK_META),
                        javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
                // Lets the user move the window by dragging on the bottom bar.
                new WindowDragger(this, bottomBar);

        }

        /**
         * Retrieves the singleton instance, centered on the screen. Exits the
         * application if this build has expired.
         *
         * @param parent the parent frame used when the instance is first created
         * @return the notice dialog
         */
        public static BetaNotice getInstance(javax.swing.JFrame parent) {

                // Current date and time, compared below with a fixed cut-off. Once the clock is
                // past it, this method never returns: it shows a message and exits.
                java.util.Calendar calendar = new java.util.GregorianCalendar();
                if (calendar.compareTo(
                        new java.util.GregorianCalendar(2010, java.util.Calendar.AUGUST, 1)) > 0) {
                        // A null parent centers the message on screen. The call blocks until the
                        // message is dismissed, so the exit happens only after the user closes it.
                        javax.swing.JOptionPane.showMessageDialog(null,
                                "<html><strong>This version of Solution has expired.</strong><br>"
                                + "Download a new version from www.app-home.example.");
                        System.exit(0);
                }

                // Lazy creation. This is the only place the parent argument is used, so it is
                // ignored on every later call.
                if (instance == null) {
                        instance = new BetaNotice(parent, true);
                }

                // Focus, default button and position are reapplied on every call. A reused dialog
                // therefore opens again centered, with Continue focused and triggered by Enter.
                instance.btnOk.requestFocusInWindow();
                instance.getRootPane().setDefaultButton(instance.btnOk);
                // A null relative component centers the dialog on the screen rather than over a
                // frame.
                instance.setLocationRelativeTo(null);
                return instance;
        }

        /** This method is called from within the constructor to
         * initialize the form.
         * WARNING: Do NOT modify this code. The content of this method is
         * always regenerated by the Form Editor.
         */
        @SuppressWarnings("unchecked")
        // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
        private void initComponents() {

                // Form builder. The header panel goes NORTH, the message panel CENTER and the
                // button bar SOUTH of the content pane, and pack then sizes the dialog from their
                // preferred sizes.
                bottomBar = new controls.BottomBarPanel();
                jPanel3 = new javax.swing.JPanel();
                btnQuit = new controls.JMacButton();
                btnOk = new controls.JMacButton();
                jLabel2 = new javax.swing.JLabel();
                jPanel4 = new javax.swing.JPanel();
                jPanel2 = new javax.swing.JPanel();
                jLabel3 = new javax.swing.JLabel();
                chkDontShow = new javax.swing.JCheckBox();
                jLabel4 = new javax.swing.JLabel();
                jLabel5 = new javax.swing.JLabel();
                jPanel1 = new javax.swing.JPanel();
                jLabel1 = new javax.swing.JLabel();
                lblTitle = new javax.swing.JLabel();
                lblVersion = new javax.swing.JLabel();
                lblURL = new javax.swing.JLabel();

                // Closing through the window decoration disposes the dialog without exiting and
                // without saving the checkbox, unlike Quit and Continue.
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Welcome to Solution!");
                setResizable(false);

                bottomBar.setLayout(new java.awt.BorderLayout());

                // Transparent so the bottom bar's own painting shows behind the buttons.
                jPanel3.setOpaque(false);

                btnQuit.setText("Quit");
                btnQuit.setButtonType("textured");
                btnQuit.setFocusPainted(false);
                btnQuit.addActionListener(new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                btnQuitActionPerformed(evt);
                        }
                });
                jPanel3.add(btnQuit);

                // getInstance makes this button the default, so Enter also hides the dialog and
                // stores the preference.
                btnOk.setText("Continue");
                btnOk.setButtonType("textured");
                btnOk.setFocusPainted(false);
                btnOk.addActionListener(new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                btnOkActionPerformed(evt);
                        }
                });
                jPanel3.add(btnOk);

                // A label holding two spaces leaves a small gap after the buttons at the bar's
                // right edge.
                jLabel2.setText("  ");
                jPanel3.add(jLabel2);

                bottomBar.add(jPanel3, java.awt.BorderLayout.EAST);

                jPanel4.setOpaque(false);
                // Empty left section of the bar, also transparent. FlowLayout adds gaps of 5
                // pixels horizontally and 6 vertically.
                jPanel4.setLayout(new java.awt.FlowLayout(
                        java.awt.FlowLayout.LEADING, 5, 6));
                bottomBar.add(jPanel4, java.awt.BorderLayout.WEST);

                getContentPane().add(bottomBar, java.awt.BorderLayout.SOUTH);

                jPanel2.setPreferredSize(new java.awt.Dimension(569, 200));

                jLabel3.setText("<html>You can send us bug reports and feature requests using "
                        + "<strong>Help > Send Feedback</strong>.");

                // Checked by default, so pressing Continue without touching the box stores true.
                chkDontShow.setSelected(true);
                chkDontShow.setText("Don't show this notice again.");
                chkDontShow.addActionListener(new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                chkDontShowActionPerformed(evt);
                        }
                });

                jLabel4.setText("<html>Welcome to the alpha version of <strong>Solution</strong>!"
                        + " Please be advised that you are testing a preliminary version of this application.");

                jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/help.png"))); // NOI18N

                org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
                jPanel2.setLayout(jPanel2Layout);
                // Horizontally, a left column holds the two text labels at a fixed 266 pixels with
                // the checkbox under them, followed by an 18-pixel gap and the icon. The icon
                // starts at 248 pixels and absorbs any extra width.
                jPanel2Layout.setHorizontalGroup(
                        jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 266, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 266, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(chkDontShow)).add(18, 18, 18).add(jLabel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE).addContainerGap()));
                // Vertically, the icon sits beside a column made of the welcome text, an 18-pixel
                // gap, the feedback hint, a 34-pixel gap and the checkbox. At least 40 pixels of
                // growable space follow below.
                jPanel2Layout.setVerticalGroup(
                        jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jLabel5).add(jPanel2Layout.createSequentialGroup().add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(34, 34, 34).add(chkDontShow))).addContainerGap(40, Short.MAX_VALUE)));

                getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

                jPanel1.setBackground(new java.awt.Color(210, 210, 210));
                jPanel1.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(153, 153, 153)));
                jPanel1.setPreferredSize(new java.awt.Dimension(567, 140));

                // Large application icon, top-aligned so it lines up with the title beside it.
                jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon_big.png"))); // NOI18N
                jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
                jLabel1.setPreferredSize(new java.awt.Dimension(256, 100));

                lblTitle.setFont(new java.awt.Font("Arial Rounded MT Bold", 1, 36));
                // HTML text so the alpha sign is drawn as a superscript after the name.
                lblTitle.setText("<html>Solution<sup>&alpha;");

                // Placeholder text. The constructor replaces it with the real version right after
                // initComponents returns.
                lblVersion.setText("Ciao");

                lblURL.setFont(new java.awt.Font("Lucida Grande", 1, 13));
                lblURL.setText("\u2666 www.app-home.example");
                // The hand cursor marks the label as clickable, and clicks are routed to
                // lblURLMouseClicked.
                lblURL.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
                lblURL.addMouseListener(new java.awt.event.MouseAdapter() {

                        @Override
                        public void mouseClicked(java.awt.event.MouseEvent evt) {
                                lblURLMouseClicked(evt);
                        }
                });

                org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                jPanel1Layout.setHorizontalGroup(
                        jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(2, jPanel1Layout.createSequentialGroup().addContainerGap().add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(lblTitle, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(lblVersion).add(lblURL)).add(108, 108, 108)));
                jPanel1Layout.setVerticalGroup(
                        jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(10, 10, 10).add(lblTitle, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(lblVersion).add(6, 6, 6).add(lblURL, -1, 37, Short.MAX_VALUE)).add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 139, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap()));

                getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

                // Sizes the dialog from the preferred sizes set above. Because setResizable(false)
                // was called, the user cannot change this size.
                pack();
        }// </editor-fold>//GEN-END:initComponents

        /**
         * Does nothing. The checkbox state is read only when Continue is pressed, so toggling it
         * has no effect until then.
         */
        private void chkDontShowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkDontShowActionPerformed
        }//GEN-LAST:event_chkDontShowActionPerformed

        private void lblURLMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblURLMouseClicked
                try {
                        // Opens the site address in the default browser through java.awt.Desktop.
                        java.awt.Desktop.getDesktop().browse(
                                new java.net.URI("http://www.app-home.example"));
                } catch (Exception ex) {
                }
        }//GEN-LAST:event_lblURLMouseClicked

        /**
         * Ends the whole process without storing the checkbox state.
         */
        private void btnQuitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnQuitActionPerformed
                // Quit
                System.exit(0);
        }//GEN-LAST:event_btnQuitActionPerformed

        private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
                // Hiding first returns control to any caller blocked in a modal setVisible(true).
                // The checkbox value is then stored under the key HIDEBETANOTICE in
                // Solution.prefs_2.
                setVisible(false);
                Solution.prefs_2.putBoolean("HIDEBETANOTICE", chkDontShow.isSelected());
        }//GEN-LAST:event_btnOkActionPerformed

        /**
         * @param args the command line arguments
         */
        public static void main(String args[]) {
                // System property read by the Apple Java runtime. It is set before any Swing work
                // is queued, so it is in place before the dialog is built.
                System.setProperty("apple.awt.graphics.UseQuartz", "true");
                java.awt.EventQueue.invokeLater(new Runnable() {

                        public void run() {
                                // Standalone preview. It builds the dialog directly, skipping
                                // getInstance and its expiry check, and uses a fresh frame that is
                                // never shown as the parent.
                                BetaNotice dialog = new BetaNotice(new javax.swing.JFrame(), true);
                                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                                        @Override
                                        public void windowClosing(java.awt.event.WindowEvent e) {
                                                // Closing the preview window ends the program.
                                                System.exit(0);
                                        }
                                });
                                dialog.setVisible(true);
                        }
                });
        }
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private controls.BottomBarPanel bottomBar;
        /**
         * getInstance gives this button the focus and makes it the root pane's default button.
         */
        private controls.JMacButton btnOk;
        private controls.JMacButton btnQuit;
        /**
         * Its state is written to preferences only in btnOkActionPerformed.
         */
        private javax.swing.JCheckBox chkDontShow;
        private javax.swing.JLabel jLabel1;
        private javax.swing.JLabel jLabel2;
        private javax.swing.JLabel jLabel3;
        private javax.swing.JLabel jLabel4;
        private javax.swing.JLabel jLabel5;
        private javax.swing.JPanel jPanel1;
        private javax.swing.JPanel jPanel2;
        private javax.swing.JPanel jPanel3;
        private javax.swing.JPanel jPanel4;
        private javax.swing.JLabel lblTitle;
        private javax.swing.JLabel lblURL;
        /**
         * Holds the version line, filled in by the constructor.
         */
        private javax.swing.JLabel lblVersion;
        // End of variables declaration//GEN-END:variables
}
