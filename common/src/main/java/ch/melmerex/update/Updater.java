package ch.melmerex.update;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Loads an update file (Java properties with "version", the newest version, and "download", the
 * address of its download page) and tells the user whether a newer version is out.
 */
public class Updater
{
    private boolean background = false;

    /**
     * In background mode no message is shown when the version in use is the newest.
     */
    public void enableBackground(boolean b)
    {
        background = b;
    }

    public void update(String url, String version)
            throws Exception
    {
        Properties update = new Properties();
        InputStream in = new URL(url).openStream();
        try {
            update.load(in);
        } finally {
            in.close();
        }

        String newest = update.getProperty("version");
        if(compareVersions(newest, version) > 0) {
            int i = JOptionPane.showConfirmDialog(null, "Version " + newest + " is available (you use " + version + ").\n"
                    + "Open the download page?", "Update", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            if(i == JOptionPane.YES_OPTION)
                Desktop.getDesktop().browse(new URI(update.getProperty("download")));
        } else if(!background) {
            JOptionPane.showMessageDialog(null, "You are using the newest version (" + version + ").", "Update",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Compares dotted numbers number by number, so "1.10" is newer than "1.9"; a missing number
     * counts as 0.
     */
    private static int compareVersions(String a, String b)
    {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for(int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if(c != 0)
                return c;
        }
        return 0;
    }
}
