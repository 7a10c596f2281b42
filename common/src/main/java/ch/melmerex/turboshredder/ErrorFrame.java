/*
 * A window that lists the given files under a fixed message and closes with its button or its
 * window control. The constructor builds the components, fills the list from the given files,
 * places the frame relative to the parent and makes it visible, so creating one is enough to show
 * it.
 */
package ch.melmerex.turboshredder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Lists the files that could not be shredded. It shows itself beside its parent.
 */
public class ErrorFrame extends JFrame
{
    public ErrorFrame(JFrame parent, ArrayList<File> files) {
        // Must run first, since fileList is null until initComponents creates it.
        initComponents();
        // A copy, since the Shredder clears its list on its next run.
        fileList.setListData(files.toArray(new File[files.size()]));
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        messageLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        fileList = new JList<>();
        closeButton = new JButton();

        // Closing disposes only this frame and leaves the rest of the program running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("TurboShredder - Error");

        messageLabel.setText("These files could not be shredded:");

        jScrollPane1.setViewportView(fileList);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(messageLabel)
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );

        // Sizes the frame to the layout's preferred sizes before the constructor places it
        // relative to the parent.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void closeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        dispose();
    }//GEN-LAST:event_closeButtonActionPerformed

    private JButton closeButton;
    /**
     * Shows each File by its toString, that is, its path.
     */
    private JList<File> fileList;
    private JScrollPane jScrollPane1;
    private JLabel messageLabel;
}
