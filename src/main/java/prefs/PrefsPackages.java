/*
 * Preferences panel that lists the installed packages and lets the user add one from a file or
 * open a web page that offers more. The constructor builds the widgets, then fills the list from
 * Packages.listPackages. A successful install through the native file dialog rebuilds the list
 * from the same source. A failed install shows an error dialog and leaves the list as it was.
 */
package prefs;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

import lua.Packages;

public class PrefsPackages extends javax.swing.JPanel {

    /**
     * Creates new form PrefsPackages
     */
    public PrefsPackages() {
        // Must run before refreshPackages, because that method calls setModel on listPackages, and
        // listPackages is created here; reversing the two calls would throw a
        // NullPointerException.
        initComponents();
        // Replaces the one-entry placeholder model from initComponents with the real package
        // names, so the placeholder is never what the constructed panel shows.
        refreshPackages();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        listPackages = new javax.swing.JList<String>();
        btnInstallPack = new javax.swing.JButton();
        btnMore = new javax.swing.JButton();

        setBackground(new java.awt.Color(238, 238, 239));

        jLabel1.setText("Installed packages:");

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Placeholder model with a single entry; refreshPackages swaps it for a DefaultListModel
        // as soon as the constructor continues.
        listPackages.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Logo" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // At most one package can be selected at a time.
        listPackages.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(listPackages);

        btnInstallPack.setText("Add package...");
        btnInstallPack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInstallPackActionPerformed(evt);
            }
        });

        btnMore.setText("Get more packages...");
        btnMore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMoreActionPerformed(evt);
            }
        });

        // Label on top; the list grows in both directions from a preferred 319 by 120; below it
        // btnMore sits on the left and btnInstallPack on the right, with a stretchable gap between
        // them.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(212, 212, 212))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(btnMore)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(btnInstallPack)))
                        .addContainerGap())))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnInstallPack)
                    .add(btnMore))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void btnInstallPackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnInstallPackActionPerformed
        // The dialog is owned by the shared PrefsWindow.instance; an AWT FileDialog is modal, so
        // setVisible(true) blocks until the user picks a file or cancels.
        FileDialog fd = new FileDialog(PrefsWindow.instance, "Select a package (.solpack) file");
        fd.setVisible(true);
        // getFile is null when the user cancels, so nothing is installed and the list is left
        // alone.
        if (fd.getFile() != null) {
            // installPackage returning false leads to an error dialog naming the chosen file; true
            // leads to the list being rebuilt so the new package appears.
            if (!Packages.installPackage(new File(fd.getDirectory() + File.separator + fd.getFile())))
                JOptionPane.showMessageDialog(this, "Error installing the package " + fd.getFile(), "Package error", JOptionPane.ERROR_MESSAGE);
            else
                refreshPackages();
        }
    }//GEN-LAST:event_btnInstallPackActionPerformed

    private void btnMoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMoreActionPerformed
        try {
            // Opens the package page in the default browser; any exception, such as a desktop
            // without browse support, is caught and ignored, so the click then has no visible
            // effect.
            Desktop.getDesktop().browse(new URI("http://www.packagesite.example/packages/"));
        } catch (Exception e) {}
    }//GEN-LAST:event_btnMoreActionPerformed

    /**
     * Builds a new model on each call instead of editing the current one; setModel replaces the
     * old model, and an empty package list gives an empty model.
     */
    private void refreshPackages() {
        DefaultListModel model = new DefaultListModel();
        ArrayList<String> packages = Packages.listPackages();
        for (int i=0; i<packages.size(); i++) {
            model.addElement(packages.get(i));
        }
        listPackages.setModel(model);
    }
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnInstallPack;
    private javax.swing.JButton btnMore;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Declared as a raw JList because its model is swapped between the placeholder and the
     * DefaultListModel from refreshPackages.
     */
    private javax.swing.JList listPackages;
    // End of variables declaration//GEN-END:variables
}
