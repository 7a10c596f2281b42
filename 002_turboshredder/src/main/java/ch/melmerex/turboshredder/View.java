/*
 * Builds the main Swing window where the user adds files through an optional regex filter, picks
 * passes, an overwrite method and an extra zero pass, and starts or stops a shred. The visible
 * list is filled only from fileAdded and emptied from fileRemoved and Clear: addFile and Remove
 * merely ask sh, which reports back through these callbacks. The constructor registers the window
 * as sh's ProgressMonitor, and the window then receives setProgress, setStatus, setIdle,
 * setCurrentFile and handleErrorFiles. Shred asks for confirmation before threadShred starts, and
 * Stop only sets sh.stopflag.
 */
package ch.melmerex.turboshredder;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

/**
 * The main window. Its Shredder reports back through the ProgressMonitor methods.
 */
public class View extends JFrame implements ProgressMonitor
{
    /**
     * Built without a reference to the window; the constructor connects the two with
     * setProgressMonitor.
     */
    private final Shredder sh = new Shredder();
    /**
     * Changed from fileAdded and fileRemoved through the event queue, and cleared directly by the
     * Clear handler.
     */
    private final DefaultListModel<File> fileListModel = new DefaultListModel<>();

    public View() {
        initComponents();
        // The monitor is set after initComponents, so a callback always finds the bars and labels
        // created.
        sh.setProgressMonitor(this);
        // A maximum of 1000 instead of the default 100 gives setProgress finer steps: a fraction
        // of 0.4567 becomes 456 rather than 45.
        fileProgressBar.setMaximum(1000);
        totalProgressBar.setMaximum(1000);
        // Starting idle enables every input and disables Stop.
        setIdle(true);
    }

    /**
     * Adds a file or folder through the filter in the filter field. An invalid pattern adds nothing.
     */
    public void addFile(File f) {
        // The filter is rebuilt from the field on every call, so each add uses the text present at
        // that moment; an empty field sets no filter (null).
        String filter = filterField.getText();
        try {
            // If the pattern does not compile, the exception is thrown before setFileFilter runs,
            // so sh keeps whichever filter it had before.
            sh.setFileFilter(filter.isEmpty() ? null : new RegexFileFilter(filter));
        } catch(PatternSyntaxException ex) {
            // The dialog shows the PatternSyntaxException message, and return skips sh.addFile, so
            // the entry is not queued.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Invalid filter", JOptionPane.ERROR_MESSAGE);
            return;
        }
        sh.addFile(f);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        filterLabel = new JLabel();
        filterField = new JTextField();
        jScrollPane1 = new JScrollPane();
        fileList = new JList<>();
        addButton = new JButton();
        removeButton = new JButton();
        clearButton = new JButton();
        passesLabel = new JLabel();
        passesSpinner = new JSpinner();
        methodLabel = new JLabel();
        methodComboBox = new JComboBox<>();
        zeroPassCheckBox = new JCheckBox();
        currentFileLabel = new JLabel();
        fileProgressBar = new JProgressBar();
        totalProgressBar = new JProgressBar();
        statusLabel = new JLabel();
        shredButton = new JButton();
        stopButton = new JButton();
        menuBar = new JMenuBar();
        helpMenu = new JMenu();
        updateMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("TurboShredder");

        filterLabel.setText("Filter (regex):");

        fileList.setModel(fileListModel);
        jScrollPane1.setViewportView(fileList);

        addButton.setText("Add...");
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        clearButton.setText("Clear");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        passesLabel.setText("Passes:");

        // Passes default to 2, with a minimum of 1 and no upper limit (null maximum).
        passesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(2), Integer.valueOf(1), null, Integer.valueOf(1)));

        methodLabel.setText("Method:");

        // The entries are the ShredMethod constants themselves, so the Shred handler can cast the
        // selection straight back to ShredMethod.
        methodComboBox.setModel(new DefaultComboBoxModel<>(ShredMethod.values()));
        // setSelectedItem changes the selection only when this constant is among the model's
        // entries.
        methodComboBox.setSelectedItem(ShredMethod.random);

        // The box's state is passed to threadShred as its third argument.
        zeroPassCheckBox.setText("Add a zero pass");

        // A single space instead of an empty text keeps one line of label height, so the layout
        // does not shift when a path appears.
        currentFileLabel.setText(" ");

        statusLabel.setText(" ");

        shredButton.setText("Shred");
        shredButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                shredButtonActionPerformed(evt);
            }
        });

        stopButton.setText("Stop");
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        helpMenu.setText("Help");

        updateMenuItem.setText("Check for updates");
        updateMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(updateMenuItem);

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the filter field stretches beside its label on the top row; the list grows
        // next to equal-width Add, Remove and Clear buttons; the options row, now with the
        // zero-pass box, keeps its natural width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(filterLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterField))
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
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(zeroPassCheckBox)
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
        // Vertically, the filter row comes first and only the list area grows; here the per-file
        // bar sits above the total bar.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(filterLabel)
                    .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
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
                    .addComponent(methodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(zeroPassCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(currentFileLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statusLabel)
                    .addComponent(shredButton)
                    .addComponent(stopButton))
                .addContainerGap())
        );

        // pack sizes the window from the preferred sizes above, such as the list's 400 by 200.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        // Files and folders can both be chosen, several at once, and Cancel adds nothing.
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Each entry goes through addFile on its own, so with an invalid filter the error
            // dialog appears once per selected entry.
            for(File f : chooser.getSelectedFiles())
                addFile(f);
        }
    }//GEN-LAST:event_addButtonActionPerformed

    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        // getSelectedValuesList returns a separate list; the model itself is not touched here and
        // changes only when fileRemoved is called.
        for(File f : fileList.getSelectedValuesList())
            sh.removeFile(f);
    }//GEN-LAST:event_removeButtonActionPerformed

    private void clearButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        // Clear is the one place that empties fileListModel directly instead of waiting for a
        // callback.
        sh.clearFileList();
        fileListModel.clear();
    }//GEN-LAST:event_clearButtonActionPerformed

    private void shredButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_shredButtonActionPerformed
        // The run starts only on Yes; No or closing the dialog gives a different value, and
        // nothing is started.
        int i = JOptionPane.showConfirmDialog(this, "Do you really want to delete these files?", "Warning",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if(i == JOptionPane.YES_OPTION)
            sh.threadShred((Integer) passesSpinner.getValue(), (ShredMethod) methodComboBox.getSelectedItem(), zeroPassCheckBox.isSelected());
    }//GEN-LAST:event_shredButtonActionPerformed

    private void stopButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stopButtonActionPerformed
        // The handler only raises the public flag and does not wait for the run to end.
        sh.stopflag = true;
    }//GEN-LAST:event_stopButtonActionPerformed

    private void updateMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_updateMenuItemActionPerformed
        Main.searchUpdates(false);
    }//GEN-LAST:event_updateMenuItemActionPerformed

    private void aboutMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        // About receives a resource base path, this window as owner, and true; no reference to it
        // is kept here.
        new About("ch/melmerex/turboshredder/resources/TurboShredder", this, true);
    }//GEN-LAST:event_aboutMenuItemActionPerformed

    private JMenuItem aboutMenuItem;
    private JButton addButton;
    private JButton clearButton;
    private JLabel currentFileLabel;
    private JList<File> fileList;
    private JProgressBar fileProgressBar;
    private JTextField filterField;
    private JLabel filterLabel;
    private JMenu helpMenu;
    private JScrollPane jScrollPane1;
    private JMenuBar menuBar;
    private JComboBox<ShredMethod> methodComboBox;
    private JLabel methodLabel;
    private JLabel passesLabel;
    private JSpinner passesSpinner;
    private JButton removeButton;
    private JButton shredButton;
    private JLabel statusLabel;
    private JButton stopButton;
    private JProgressBar totalProgressBar;
    private JMenuItem updateMenuItem;
    private JCheckBox zeroPassCheckBox;

    @Override
    public void setProgress(double fileProgress, double totalFileProgress)
    {
        // Fractions are scaled by the bar's maximum of 1000 and truncated: 0.25 gives 250, and 1.0
        // fills the bar. The bar's model clamps values that fall outside 0 to 1000.
        fileProgressBar.setValue((int)(fileProgress * fileProgressBar.getMaximum()));
        totalProgressBar.setValue((int)(totalFileProgress * totalProgressBar.getMaximum()));
    }

    @Override
    public void setStatus(String s)
    {
        statusLabel.setText(s);
    }

    /**
     * Stop is enabled only while busy, the other controls only while idle.
     */
    @Override
    public void setIdle(boolean b)
    {
        // The filter field is disabled along with the other inputs, so neither the filter nor the
        // options can change during a run.
        filterField.setEnabled(b);
        addButton.setEnabled(b);
        removeButton.setEnabled(b);
        clearButton.setEnabled(b);
        passesSpinner.setEnabled(b);
        methodComboBox.setEnabled(b);
        zeroPassCheckBox.setEnabled(b);
        shredButton.setEnabled(b);
        // Stop is the one control whose state is the opposite of b.
        stopButton.setEnabled(!b);
    }

    // The list changes on the event thread, since the Shredder reports from its own thread.
    @Override
    public void fileRemoved(final File f)
    {
        // invokeLater runs tasks in the order they were posted, so a file added and then removed
        // reaches the model in that order.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // removeElement drops only the first equal entry and does nothing when f is not
                // listed.
                fileListModel.removeElement(f);
            }
        });
    }

    @Override
    public void fileAdded(final File f)
    {
        // addElement keeps duplicates, so the model shows every file sh reports, in the order
        // reported.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                fileListModel.addElement(f);
            }
        });
    }

    @Override
    public void setCurrentFile(File f)
    {
        // Shows the path as the File was built, through File.toString.
        currentFileLabel.setText(f.toString());
    }

    @Override
    public void handleErrorFiles(ArrayList<File> files)
    {
        // Opens an ErrorFrame owned by this window and hands it the list of files exactly as
        // received.
        new ErrorFrame(this, files);
    }
}
