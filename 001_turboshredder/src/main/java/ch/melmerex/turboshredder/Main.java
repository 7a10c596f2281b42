/*
 * Launches the program: a "-dev" first argument sets the debug flag, the system look and feel is
 * applied, and the window is shown behind a warning dialog that must be confirmed. Outside debug
 * mode it then checks for updates on a daemon thread, using the version and URL from a resource
 * bundle.
 */
package ch.melmerex.turboshredder;

import ch.melmerex.update.Updater;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Main {
    
    /** Global debug flag, set if started with "-dev" */
    public static boolean debug = false;
    
    public static void main(final String[] args) {
        // Enable dev mode
        if(args != null && args.length >= 1 && args[0].equalsIgnoreCase("-dev")) {
            System.out.println("Started in developpment mode.");
            debug = true;
        }
        
        // Set look and feel to the system default.
        try {
            // Failure is ignored, so the default look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }
        
        View v = new View();
        v.setLocationByPlatform(true);
        v.setVisible(true);
        Object[] options = {"OK", "Cancel"};
        int n = JOptionPane.showOptionDialog(v, "This program can delete your data irreversibly!", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        // Index 1 is "Cancel", and closing the dialog also exits, so only "OK" continues.
        if(n == 1 || n == JOptionPane.CLOSED_OPTION)
            System.exit(0);
        // Search for updates.
        if(!debug)
            searchUpdates(true);
    }
    
    static void searchUpdates(final boolean inBackground) {
        Thread t = new Thread(){
            public void run() {
                ResourceBundle bundle = ResourceBundle.getBundle("ch/melmerex/turboshredder/resources/TurboShredder");
                String version = bundle.getString("Application.version");
                String url = bundle.getString("Application.updateurl");
                Updater updater = new Updater();
                try{
                    updater.enableBackground(inBackground);
                    updater.update(url, version);
                } catch(Exception ex) {
                    // Update failures stay silent unless debug mode is on.
                    if(debug)
                        ex.printStackTrace();
                }
            }
        };
        // As a daemon, a pending update check does not keep the JVM alive once other threads end.
        t.setDaemon(true);
        t.start();
    }
}
