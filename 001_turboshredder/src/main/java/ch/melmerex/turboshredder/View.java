/*
 * Builds the main Swing window where the user collects files and folders, picks a pass count and
 * an overwrite method, and starts or stops a shred run. Each button handler passes its choice to
 * the Shredder held in sh, while fileListModel holds what the user sees; Add, Remove and Clear
 * each change sh and the model together so the two stay in step. During a run the Shredder calls
 * setStatus, setCurrentFile, setProgress, removeFile, setReady and setIdle. setIdle brackets a run
 * by switching which controls can be used. Stop only sets the Shredder's public stopflag field and
 * returns at once.
 */
package ch.melmerex.turboshredder;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

/**
 * The main window. Its Shredder calls back the public methods below while it works.
 */
public class View extends JFrame {
    /**
     * Field initializers run before the constructor body, so sh exists before initComponents wires
     * the buttons whose handlers use it; passing this lets the Shredder call the public methods
     * below.
     */
    private final Shredder sh = new Shredder(this);
    /**
     * Backs fileList and receives only regular files, never folders, so its size counts the files
     * shown rather than every entry handed to sh.
     */
    private final DefaultListModel<File> fileListModel = new DefaultListModel<>();
    
    public View() {
        // initComponents must come first because setIdle touches the controls it creates; starting
        // idle enables every input and disables Stop.
        initComponents();
        setIdle(true);
    }
    
    /**
     * The Shredder does not walk folders, so every file under a folder is added here. The folder
     * itself goes to the Shredder too, which removes it once it is empty.
     */
    private void addFile(File f) {
        // The entry reaches sh before any of its children, so a folder is queued ahead of its
        // contents. Example: adding folder X that holds X/sub/a calls sh.addFile(X), then
        // sh.addFile(X/sub), then sh.addFile(X/sub/a), and only X/sub/a enters the visible list.
        sh.addFile(f);
        if(f.isDirectory()) {
            // The recursion runs down every level of subfolders, and each child folder is handed
            // to sh again without being shown.
            for(File child : f.listFiles())
                addFile(child);
        } else if(f.isFile()) {
            // An entry that is neither a regular file nor a directory, such as a path that no
            // longer exists, still reaches sh but never appears in the list.
            fileListModel.addElement(f);
        }
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        fileList = new JList<>();
        addButton = new JButton();
        removeButton = new JButton();
        clearButton = new JButton();
        passesLabel = new JLabel();
        passesSpinner = new JSpinner();
        methodLabel = new JLabel();
        methodComboBox = new JComboBox<>();
        currentFileLabel = new JLabel();
        fileProgressBar = new JProgressBar();
        totalProgressBar = new JProgressBar();
        statusLabel = new JLabel();
        shredButton = new JButton();
        stopButton = new JButton();
        menuBar = new JMenuBar();
        helpMenu = new JMenu();
        updateMenuItem = new JMenuItem();

        // Closing the window ends the whole JVM, including any run still in progress.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("TurboShredder");

        // fileList shows fileListModel directly, so every change made by addFile, the Remove and
        // Clear handlers and removeFile appears without further calls.
        fileList.setModel(fileListModel);
        jScrollPane1.setViewportView(fileList);

        addButton.setText("Add...");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        clearButton.setText("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        passesLabel.setText("Passes:");

        // Passes start at 1, with a minimum of 1 and no upper limit (null maximum); the value is
        // an Integer, which the Shred handler casts.
        passesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));

        methodLabel.setText("Method:");

        // The method names are plain strings passed unchanged to sh.threadwipe, so renaming an
        // entry changes the text the Shredder receives.
        methodComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Zero", "Ones", "Random", "SecureRandom", "Peter Gutmann" }));
        // setSelectedItem selects an entry only when an equal one is in the model, so this string
        // must match the list above exactly.
        methodComboBox.setSelectedItem("Random");

        // A single space instead of an empty text keeps one line of label height in the layout, so
        // the rows below do not shift when a path appears.
        currentFileLabel.setText(" ");

        statusLabel.setText(" ");

        shredButton.setText("Shred");
        shredButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                shredButtonActionPerformed(evt);
            }
        });

        stopButton.setText("Stop");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        helpMenu.setText("Help");

        updateMenuItem.setText("Check for updates");
        updateMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(updateMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // Horizontally, the list grows with the window next to a column of equal-width Add, Remove
        // and Clear buttons; the options row keeps its natural width, while the current-file
        // label, both bars and the status label stretch.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(addButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(removeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(clearButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(passesLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(passesSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(methodLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(methodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(currentFileLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(fileProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(totalProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(shredButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stopButton)))
                .addContainerGap())
        );
        // Vertically, only the list area grows; everything below keeps its preferred height, with
        // the total bar above the per-file bar.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(clearButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(passesLabel)
                    .addComponent(passesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(methodLabel)
                    .addComponent(methodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(currentFileLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statusLabel)
                    .addComponent(shredButton)
                    .addComponent(stopButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        // Files and folders can both be chosen, several at once; each chosen entry goes through
        // addFile, which expands folders, and Cancel adds nothing.
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            for(File f : chooser.getSelectedFiles())
                addFile(f);
        }
    }//GEN-LAST:event_addButtonActionPerformed

    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        // getSelectedValuesList returns a separate list, so removing entries from the model inside
        // this loop does not disturb the iteration.
        for(File f : fileList.getSelectedValuesList()) {
            // sh and the model both drop the file so they keep matching.
            sh.removeFile(f);
            fileListModel.removeElement(f);
        }
    }//GEN-LAST:event_removeButtonActionPerformed

    private void clearButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        // Both sides are emptied together to keep sh and the visible list in step.
        sh.clearFileList();
        fileListModel.clear();
    }//GEN-LAST:event_clearButtonActionPerformed

    private void shredButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_shredButtonActionPerformed
        // The Integer cast matches the spinner's number model and the String cast the combo's
        // string entries; this handler does not call setIdle itself.
        sh.threadwipe((Integer) passesSpinner.getValue(), (String) methodComboBox.getSelectedItem());
    }//GEN-LAST:event_shredButtonActionPerformed

    private void stopButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stopButtonActionPerformed
        // The handler only raises the public flag and does not wait for the run to end.
        sh.stopflag = true;
    }//GEN-LAST:event_stopButtonActionPerformed

    private void updateMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_updateMenuItemActionPerformed
        Main.searchUpdates(false);
    }//GEN-LAST:event_updateMenuItemActionPerformed

    private JButton addButton;
    private JButton clearButton;
    private JLabel currentFileLabel;
    private JList<File> fileList;
    private JProgressBar fileProgressBar;
    private JMenu helpMenu;
    private JScrollPane jScrollPane1;
    private JMenuBar menuBar;
    private JComboBox<String> methodComboBox;
    private JLabel methodLabel;
    private JLabel passesLabel;
    private JSpinner passesSpinner;
    private JButton removeButton;
    private JButton shredButton;
    private JLabel statusLabel;
    private JButton stopButton;
    private JProgressBar totalProgressBar;
    private JMenuItem updateMenuItem;
    
    public void setStatus(String s) {
        statusLabel.setText(s);
    }
    
    public void setCurrentFile(File f) {
        // Shows the path as the File was built, through File.toString.
        currentFileLabel.setText(f.toString());
    }
    
    /**
     * Both values run from 0 to 100.
     */
    public void setProgress(int total, int file) {
        // The bars keep JProgressBar's default range, so values pass straight through: total 50
        // fills half the total bar.
        totalProgressBar.setValue(total);
        fileProgressBar.setValue(file);
    }
    
    /**
     * Takes a shredded file off the list, on the event thread, since the Shredder calls from its own.
     */
    public void removeFile(final File f) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // removeElement drops only the first equal entry and does nothing when f is not
                // listed.
                fileListModel.removeElement(f);
            }
        });
    }
    
    /**
     * Called after each file: the per-file display goes back to empty.
     */
    public void setReady() {
        // Goes back to a single space, as in initComponents, so the label keeps its height between
        // files.
        currentFileLabel.setText(" ");
        // Only the per-file bar is reset; the total bar keeps its value.
        fileProgressBar.setValue(0);
    }
    
    /**
     * Stop is enabled only while busy, the other controls only while idle.
     */
    public void setIdle(boolean b) {
        addButton.setEnabled(b);
        removeButton.setEnabled(b);
        clearButton.setEnabled(b);
        passesSpinner.setEnabled(b);
        methodComboBox.setEnabled(b);
        shredButton.setEnabled(b);
        stopButton.setEnabled(!b);
        // The title is reset only on the way to idle; going busy leaves it as it is.
        if(b)
            setTitle("TurboShredder");
    }
}
