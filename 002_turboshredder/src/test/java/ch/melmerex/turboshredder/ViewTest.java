/*
 * Exercises View in the test JVM through its private fields, read by reflection with
 * TestWindows.field, and through the dialogs it opens, which TestWindows.answer and window find
 * and close. Button clicks are posted to the event thread and the test thread then answers or
 * waits, because a modal dialog opened by a click would otherwise block the caller. A fresh View
 * is made for each test and disposed after it.
 */
package ch.melmerex.turboshredder;

import static ch.melmerex.turboshredder.TestWindows.file;
import static ch.melmerex.turboshredder.TestWindows.answer;
import static ch.melmerex.turboshredder.TestWindows.field;
import static ch.melmerex.turboshredder.TestWindows.find;
import static ch.melmerex.turboshredder.TestWindows.flush;
import static ch.melmerex.turboshredder.TestWindows.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewTest
{
    @TempDir
    File dir;

    private final View v = new View();

    @AfterEach
    void close() {
        v.dispose();
    }

    /**
     * Flushes the event queue twice first, so list changes posted by earlier events are in the
     * model before it is read.
     */
    private DefaultListModel<File> list() throws Exception {
        flush();
        return field(v, "fileListModel");
    }

    private void click(String button) throws Exception {
        final AbstractButton b = field(v, button);
        // invokeLater rather than invokeAndWait: a click that opens a modal dialog would keep
        // invokeAndWait from returning, and the test could then never answer the dialog.
        EventQueue.invokeLater(() -> b.doClick());
    }

    private void shred() throws Exception {
        click("shredButton");
        answer(JOptionPane.YES_OPTION);
        Shredder sh = field(v, "sh");
        // The Shredder's thread appears only after the confirm dialog is answered, so this polls
        // for it every 10 ms before joining it.
        while(sh.getShredderThread() == null)
            Thread.sleep(10);
        sh.getShredderThread().join();
    }

    @Test
    void filterFieldChoosesWhatTheListGets() throws Exception {
        file(dir, "d/a.txt", 10);
        file(dir, "d/b.log", 10);
        JTextField filter = field(v, "filterField");
        filter.setText("[");
        // Posted rather than called, because the invalid pattern "[" makes addFile show a modal
        // error carrying the regex parser's message, which answer then closes.
        EventQueue.invokeLater(() -> v.addFile(new File(dir, "d")));
        assertTrue(answer(JOptionPane.OK_OPTION).contains("Unclosed character class"));
        assertEquals(0, list().size());

        filter.setText(".*\\.txt");
        // A valid pattern raises no dialog, so the call can run on the test thread; only a.txt
        // passes the filter.
        v.addFile(new File(dir, "d"));
        assertEquals("a.txt", list().get(0).getName());
        assertEquals(1, list().size());

        JList<File> fileList = field(v, "fileList");
        fileList.setSelectedIndex(0);
        click("removeButton");
        assertEquals(0, list().size());
    }

    @Test
    void shredRemovesFilesFoldersAndListEntries() throws Exception {
        File a = file(dir, "a", 3000);
        file(dir, "d/b", 3000);
        v.addFile(a);
        v.addFile(new File(dir, "d"));
        assertEquals(2, list().size());
        shred();
        assertEquals(0, list().size());
        assertFalse(a.exists());
        assertFalse(new File(dir, "d").exists());
    }

    @Test
    void failedFileShowsErrorFrame() throws Exception {
        File busy = new File(dir, "busy");
        Process p = TestWindows.busyFile(busy);
        try {
            v.addFile(busy);
            // The busy file can't be written, so after the run View opens an ErrorFrame whose list
            // holds that file.
            shred();
            ErrorFrame ef = window(ErrorFrame.class);
            ListModel<?> files = find(ef.getContentPane(), JList.class).getModel();
            assertEquals(busy, files.getElementAt(0));
            ef.dispose();
        } finally {
            p.destroy();
        }
    }

    @Test
    void aboutShowsTitleVersionAndDonateLink() throws Exception {
        click("aboutMenuItem");
        About about = window(About.class);
        assertEquals("TurboShredder 2.0", find(about, JLabel.class).getText());
        // The Donate page loads in the background.
        JTextPane donate = find(about, JTextPane.class);
        // Polls up to 100 times at 50 ms each, about 5 s in all, for the Donate text to contain a
        // link.
        for(int i = 0; i < 100 && !donate.getText().contains("href="); i++)
            Thread.sleep(50);
        assertTrue(donate.getText().contains("href=\"http://localhost:8000/\""));
        EventQueue.invokeAndWait(() -> about.dispose());

        // Without a bundle name it reads the program's own.
        EventQueue.invokeLater(() -> new About(v, true));
        About plain = window(About.class);
        assertEquals("TurboShredder 2.0", find(plain, JLabel.class).getText());
        EventQueue.invokeAndWait(() -> plain.dispose());
    }

    @Test
    void progressMonitorFrameShowsOnItsOwn() throws Exception {
        ProgressMonitorFrame.main(new String[0]);
        ProgressMonitorFrame frame = window(ProgressMonitorFrame.class);
        assertEquals("Shreddering", find(frame.getContentPane(), JLabel.class).getText());
        frame.dispose();
    }
}
