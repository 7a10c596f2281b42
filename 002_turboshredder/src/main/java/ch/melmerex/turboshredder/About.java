/*
 * Shows an about box with two tabs: one gives the application title, version and homepage read
 * from a resource bundle, the other renders a bundled XHTML page whose links open in the system
 * browser. Each constructor first builds the widgets with placeholder texts in initComponents,
 * then init replaces those texts from the bundle, wires the listeners, loads the page and repacks.
 * The dialog then centres itself on the parent and shows itself, so a modal instance blocks its
 * constructor until it is closed. Closing by window or button hides and disposes it.
 */
package ch.melmerex.turboshredder;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Simple About Dialog
 */
public class About extends Dialog {

    /**
     * Base name handed to ResourceBundle.getBundle in init; the bundle must hold
     * Application.homepage, Application.title and Application.version, otherwise getString throws
     * MissingResourceException out of the constructor.
     */
    private final String resourceBundle;

    /**
     * Creates new form About
     * @param parent
     * @param modal
     */
    public About(Frame parent, boolean modal) {
        // The order matters: initComponents creates the widgets that init writes into, and init
        // packs again after changing texts, so positioning must come after both.
        super(parent, modal);
        resourceBundle = "ch/melmerex/turboshredder/resources/TurboShredder";
        initComponents();
        
        init();
        setLocationRelativeTo(parent);
        setVisible(true);
    }
    
    /**
     * Same steps as the other constructor, but with a caller-chosen bundle base name.
     */
    public About(String resourceBundle, Frame parent, boolean modal) {
        super(parent, modal);
        this.resourceBundle = resourceBundle;
        initComponents();
        
        init();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * getResource resolves the relative path against this class's package, so the page must sit in
     * a resources folder beside the class. A failed load leaves the tab empty and prints the trace
     * only in debug mode.
     */
    private void initDonationTab() {
        try {
            URL url = this.getClass().getResource("resources/donation.xhtml");
            textPane.setContentType("text/html");
            textPane.setPage(url);
        } catch (IOException ex) {
            if (Main.debug) {
                ex.printStackTrace();
            }
        }

        // Only ACTIVATED events, that is clicks, open a link; hover events are ignored. Without
        // Desktop support nothing happens, and browse failures are silently dropped.
        HyperlinkListener hlistener = new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent he) {
                if (he.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    if (Desktop.isDesktopSupported()) {
                        Desktop d = Desktop.getDesktop();
                        try {
                            d.browse(he.getURL().toURI());
                        } catch (IOException ex) {
                        } catch (URISyntaxException ex) {
                        }
                    }

                }
            }
        };
        textPane.addHyperlinkListener(hlistener);
    }

    /**
     * homepage is final because the anonymous button listener below captures it.
     */
    private void init() {
        ResourceBundle bundle = ResourceBundle.getBundle(this.resourceBundle);
        final String homepage = bundle.getString("Application.homepage");
        urlButton.setText(homepage);
        urlButton.setBorder(null);

        // Replaces the 18 point bold font set in initComponents with a larger bold italic one.
        titleLabel.setFont(new Font("Times New Roman", Font.BOLD | Font.ITALIC, 24));
        // Title and version joined by one space, e.g. title "T" and version "1.2" give "T 1.2".
        titleLabel.setText(bundle.getString("Application.title") + " " + bundle.getString("Application.version"));
        authorLabel.setText("by jdoe, 2012");
        
        ActionListener al = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (Desktop.isDesktopSupported()) {
                    Desktop d = Desktop.getDesktop();
                    try {
                        // The homepage text must parse as a URI; a malformed value is ignored and
                        // the click does nothing.
                        URI uri = new URI(homepage);
                        d.browse(uri);
                    } catch (IOException ex) {
                    } catch (URISyntaxException ex) {
                    }
                }
            }
        };
        urlButton.addActionListener(al);

        initDonationTab();
        // Packs again so the dialog takes the preferred sizes of the new texts and loaded page.
        pack();
    }

    /**
     * Builds both tabs with placeholder texts ("Name", "URL"); the numbers in the layouts are
     * preferred sizes in pixels, each group able to stretch up to Short.MAX_VALUE.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        aboutPane = new JPanel();
        titleLabel = new JLabel();
        authorLabel = new JLabel();
        closeButton = new JButton();
        urlButton = new JButton();
        donationPane = new JPanel();
        jScrollPane1 = new JScrollPane();
        textPane = new JTextPane();

        setResizable(false);
        setTitle("About");
        // Closing from the title bar goes through closeDialog, the same path as the Close button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jTabbedPane1.setDoubleBuffered(true);

        titleLabel.setFont(new Font("Times New Roman", 1, 18));
        titleLabel.setText("Name");

        authorLabel.setText("by jdoe, 2012");

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        urlButton.setText("URL");
        urlButton.setToolTipText("Visit homepage!");
        urlButton.setBorder(null);
        urlButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Borderless, left-aligned button so it looks like a link; the vertical layout fixes its
        // height at 30 regardless of this preferred size.
        urlButton.setPreferredSize(new Dimension(100, 15));

        GroupLayout aboutPaneLayout = new GroupLayout(aboutPane);
        aboutPane.setLayout(aboutPaneLayout);
        aboutPaneLayout.setHorizontalGroup(
            aboutPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(aboutPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(aboutPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(titleLabel)
                    .addGroup(GroupLayout.Alignment.TRAILING, aboutPaneLayout.createSequentialGroup()
                        .addComponent(urlButton, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton))
                    .addComponent(authorLabel))
                .addContainerGap())
        );
        aboutPaneLayout.setVerticalGroup(
            aboutPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(aboutPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(authorLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(aboutPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(closeButton)
                    .addComponent(urlButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jTabbedPane1.addTab("About", aboutPane);

        textPane.setEditable(false);
        textPane.setDoubleBuffered(true);
        jScrollPane1.setViewportView(textPane);

        GroupLayout donationPaneLayout = new GroupLayout(donationPane);
        donationPane.setLayout(donationPaneLayout);
        donationPaneLayout.setHorizontalGroup(
            donationPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
        );
        donationPaneLayout.setVerticalGroup(
            donationPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab("Donate", donationPane);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
        );

        jTabbedPane1.getAccessibleContext().setAccessibleName("About");

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hides, then disposes to release the native window; the event is unused, which is why the
     * Close button passes null.
     */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    private void closeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        closeDialog(null);
    }//GEN-LAST:event_closeButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel aboutPane;
    private JLabel authorLabel;
    private JPanel donationPane;
    private JButton closeButton;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    /**
     * Read-only viewer filled by initDonationTab; its scroll pane fills the whole Donate tab.
     */
    private JTextPane textPane;
    private JLabel titleLabel;
    private JButton urlButton;
    // End of variables declaration//GEN-END:variables
}
