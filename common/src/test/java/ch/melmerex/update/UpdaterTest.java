/*
 * Checks Updater against a properties file written to a temporary folder and read through a file
 * URI. The test thread answers the dialogs with TestWindows.answer while check runs the update on
 * a thread of its own.
 */
package ch.melmerex.update;

import static ch.melmerex.turboshredder.TestWindows.answer;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterTest
{
    @TempDir
    Path dir;

    private String updateFile(String version) throws Exception {
        Path p = dir.resolve("update.properties");
        Files.write(p, ("version=" + version + "\ndownload=http://localhost:8000/\n").getBytes("UTF-8"));
        return p.toUri().toString();
    }

    private Thread check(final String url, final String version, final boolean background) {
        // A Runnable can't throw checked exceptions, so a failed update is rethrown unchecked and
        // ends this thread.
        Thread t = new Thread(() -> {
            Updater u = new Updater();
            u.enableBackground(background);
            try {
                u.update(url, version);
            } catch(Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        t.start();
        return t;
    }

    @Test
    void newerVersionAsksEvenInBackground() throws Exception {
        // 1.10 is newer than 1.9, number by number.
        Thread t = check(updateFile("1.10"), "1.9", true);
        String message = answer(JOptionPane.NO_OPTION);
        // A bounded wait: the test goes on after 5 s even if the check has not returned.
        t.join(5000);
        assertTrue(message.contains("1.10"), message);
    }

    @Test
    void sameVersionSaysSoOnlyInForeground() throws Exception {
        String url = updateFile("2.0");
        Thread t = check(url, "2.0", false);
        String message = answer(JOptionPane.OK_OPTION);
        t.join(5000);
        assertTrue(message.contains("newest"), message);

        // In the background nothing is shown, so the check returns by itself.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Updater u = new Updater();
            u.enableBackground(true);
            // The 2.0 in the file is older than the 2.1 in use, so no newer version is offered
            // either.
            u.update(url, "2.1");
        });
    }

    @Test
    void missingUpdateFileIsThrown() {
        Updater u = new Updater();
        // Opening a file that doesn't exist throws before any dialog appears, so no answer is
        // needed.
        assertThrows(Exception.class, () -> u.update(new File(dir.toFile(), "none").toURI().toString(), "1.0"));
    }
}
