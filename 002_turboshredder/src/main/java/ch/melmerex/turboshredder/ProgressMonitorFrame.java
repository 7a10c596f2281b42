/*
 * Small window with a progress bar, a status line and a cancel button, used in command-line mode
 * with -v. The Shredder pushes progress and status through the ProgressMonitor methods. Cancelling
 * or closing sets the shredder's stopflag and, after two seconds, offers to force the process to
 * exit. When the shredder reports idle, the process exits unless the last error report listed
 * failed files; in that case ErrorFrame is shown and the process keeps running.
 */
package ch.melmerex.turboshredder;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

// This is the visual progress monitor.
public class ProgressMonitorFrame extends JFrame implements ProgressMonitor
{
    /**
     * Null only when started through this class's own main; exitShredder then prints a message and
     * exits at once.
     */
    private Shredder sh;
    /**
     * Written by handleErrorFiles and read by setIdle to decide whether to exit.
     */
    private boolean error = false;

    public ProgressMonitorFrame(Shredder sh) {
        this.sh = sh;
        initComponents();
        setIcon();
        setLocationByPlatform(true);

        addWindowListener(new WindowAdapter() {
           @Override
           public void windowClosing(WindowEvent e)
           {
               exitShredder();
           }
        });

        // A maximum of 1000 gives progress steps of 0.1 percent; setProgress scales into this
        // range.
        progressBar.setMaximum(1000);
        setVisible(true);
    }

    /**
     * Stopping is cooperative: the flag asks the shredder to stop, and a separate thread waits
     * 2000 ms and then offers a forced exit. Yes ends the process at once; No lets the run finish
     * stopping on its own. Any exception in that thread, including interruption, is ignored.
     */
    private void exitShredder() {
        if(sh != null) {
            sh.stopflag = true;
        } else {
            System.out.println("Nullpointer!");
            System.exit(0);
        }

        final JFrame frame = this;
        Thread t = new Thread() {
            @Override
            public void run()
            {
                try {
                    Thread.sleep(2000);
                    int i = JOptionPane.showConfirmDialog(frame, "Force TurboShredder to exit?", "Force", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    if(i == JOptionPane.YES_OPTION)
                        System.exit(0);
                } catch(Exception e) {}
            }
        };

        t.start();
    }
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        progressBar = new JProgressBar();
        cancelButton = new JButton();
        statusLabel = new JLabel();

        // Closing must not hide the window before the shredder stops, so the close request goes
        // only to the listener added in the constructor.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("TurboShredder");
        setResizable(false);

        cancelButton.setText("x");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        statusLabel.setText("Shreddering");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(statusLabel)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(statusLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        exitShredder();
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    /**
     * Standalone preview using Nimbus when it is installed; because it passes a null shredder,
     * cancelling just prints a message and exits.
     */
    public static void main(String args[])
    {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ProgressMonitorFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ProgressMonitorFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ProgressMonitorFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ProgressMonitorFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ProgressMonitorFrame(null).setVisible(true);
            }
        });
    }
    
    private JButton cancelButton;
    private JProgressBar progressBar;
    private JLabel statusLabel;

    /**
     * Loads 16, 32 and 64 pixel icons from the resources folder beside this class; the platform
     * picks the size it needs, and an image that fails to read is skipped.
     */
    private void setIcon() {
        ArrayList<BufferedImage> iconList = new ArrayList<>();

        String base = "resources/";
        String icons[] = {"ico_16.png", "ico_32.png", "ico_64.png"};
        for (int i = 0; i < icons.length; i++) {
            try {
                BufferedImage img = ImageIO.read(this.getClass().getResource(base + icons[i]));
                iconList.add(img);
            } catch (IOException e) {
                if(Main.debug)
                    e.printStackTrace();
            }
        }

        setIconImages(iconList);
    }

    @Override
    public void setProgress(double fileProgress, double totalFileProgress)
    {
        // Only the total fraction is shown: 0.25 times the maximum of 1000 gives 250, a quarter
        // bar; fileProgress is ignored.
        progressBar.setValue( (int)(totalFileProgress * progressBar.getMaximum()) );
    }

    @Override
    public void setStatus(String s)
    {
        statusLabel.setText(s);
    }

    @Override
    public void setIdle(boolean b) {
        // Going idle without reported errors ends the whole process; idle false, or idle after
        // errors, leaves the window open.
        if(b) {
            if(!error) {
                System.exit(0);
            }
        }
    }

    @Override
    public void fileRemoved(File f)
    {

    }

    @Override
    public void fileAdded(File f)
    {

    }

    public void setCurrentFile(File f)
    {

    }

    @Override
    public void handleErrorFiles(ArrayList<File> files)
    {
        // error is true only for a non-empty list, but ErrorFrame is opened even when the list is
        // empty.
        error = (!files.isEmpty());
        new ErrorFrame(this, files);
    }
}
