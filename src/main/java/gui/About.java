/*
 * Shows one About window with the application icon, name, version, an HTML credits pane and a
 * website button. getInstance creates the frame once, and on each call it makes the pane read-only
 * and centers the window. main shows the window on the event thread. Links clicked in the pane and
 * the button both open the system browser through Desktop, and any failure is logged.
 */
package gui;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.event.HyperlinkEvent;

public class About extends javax.swing.JFrame {

	/**
	 * Created lazily by getInstance. Closing only disposes the frame, so this reference survives
	 * and the same window is shown again next time.
	 */
	private static About instance;

	private javax.swing.JButton btnURL;
    private javax.swing.JEditorPane htmlDisplay;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JLabel version;

    public static About getInstance() {
    	
    	if (instance == null)
    		instance = new About();
    	
    	instance.htmlDisplay.setEditable(false);
    	// A null component centers the window on the screen.
    	instance.setLocationRelativeTo(null);
    	
    	return instance;
    }
	
    
    /** Creates new form About */
    public About() {
        initComponents();
        
        // Replaces the placeholder text set in initComponents, so the label shows
        // Solution.version.
        version.setText(Solution.version);
        
        // Starts the credits scrolled to the top.
        scrollPane.getVerticalScrollBar().setValue(0);
        
    }

    /**
     * Creates the components and a GroupLayout from the org.jdesktop.layout package, then packs
     * the frame. The constructor must call this before it touches version or scrollPane, which
     * stay null until here.
     */
    private void initComponents() {

        jLabel2 = new javax.swing.JLabel();
        version = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        htmlDisplay = new javax.swing.JEditorPane();
        btnURL = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About");
        setResizable(false);

        jLabel2.setFont(new java.awt.Font("Lucida Grande", 1, 14)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Solution");

        version.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        version.setText("Beta version");

        htmlDisplay.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        htmlDisplay.setContentType("text/html");
        // The content type is set before setText so that the string is parsed as HTML rather than
        // shown as raw markup.
        htmlDisplay.setText(
        		"<html>\n  <head>\n\n  </head>\n" +
        "  <body style=\"font-family:'Lucida Grande'\">\n" +
        		"<strong>Developed by:</strong><br>\n" +
        		"Alex Sample<br>\n<br>\n" +
        		"<small>\n" +"" +
        		"<strong>Components and libraries used:</strong><br>\n" +
        		"<a href=\"http://code.google.com/p/macwidgets/\">MacWidgets</a><br>\n" +
        		"<a href=\"http://sourceforge.net/projects/luaj/\">LuaJ</a><br>\n" +
        		"<a href=\"http://commons.apache.org/math/\">Commons-Math</a><br>\n" +
        		"<a href=\"http://math.nist.gov/javanumerics/jama/\">JAMA</a> and " +
        		"<a href=\"http://code.google.com/p/jmatharray/\">JMathArray</a><br>\n" +
        		"<br>\n" +
        		"Some Icons by <a href=\"http://icons.example/\">Jamie Doe</a>.\n" +
        		"  </body>\n" +
        		"\n</html>\n");
        htmlDisplay.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                htmlDisplayHyperlinkUpdate(evt);
            }
        });
        scrollPane.setViewportView(htmlDisplay);

        btnURL.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
        // The HTML anchor with an empty href only makes the button look like a link. Clicks reach
        // btnURLActionPerformed, not the hyperlink listener.
        btnURL.setText("<html><a href=\"\">www.calcpad.example</a>");
        btnURL.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        btnURL.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        btnURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnURLActionPerformed(evt);
            }
        });

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon.png")));
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(btnURL, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)
                .add(11, 11, 11))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(version, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(version)
                .add(18, 18, 18)
                .add(scrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 146, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnURL, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the non-resizable frame from the layout's preferred sizes.
        pack();
    }

    private void htmlDisplayHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
        // Only activation, a click, opens a link; enter and exit events while hovering are
        // ignored.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // getURL can be null for an href that forms no valid URL. The resulting exception
                // is caught and logged, as is a Desktop that cannot browse.
                Desktop.getDesktop().browse(evt.getURL().toURI());
            } catch (Exception ex) {
                Logger.getLogger(About.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void btnURLActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // The target address is fixed here and is not read from the button text.
            Desktop.getDesktop().browse(new URI("http://www.calcpad.example"));
        } catch (Exception ex) {
            Logger.getLogger(About.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Creating and showing Swing components belongs on the event dispatch thread, hence
        // invokeLater.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                About.getInstance().setVisible(true);
            }
        });
    }

}
