/*
 * Drives the real window end to end through the TestWindows helpers, which read View's private
 * fields by name, answer dialogs and locate open windows. Renaming a field such as fileListModel,
 * addButton, shredButton, sh or shredderThread therefore breaks these tests. Each test adds files
 * through the real Add dialog, presses Shred, and joins the Shredder's worker thread before
 * checking the disk, the list and the bars. The cases cover every method in the combo box, the
 * status text, writing through a hard link, a file over 2 GiB, and a file held by another process.
 */
package ch.melmerex.turboshredder;

import static ch.melmerex.turboshredder.TestWindows.answer;
import static ch.melmerex.turboshredder.TestWindows.field;
import static ch.melmerex.turboshredder.TestWindows.file;
import static ch.melmerex.turboshredder.TestWindows.find;
import static ch.melmerex.turboshredder.TestWindows.flush;
import static ch.melmerex.turboshredder.TestWindows.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as a user starts it (without the update check), OK on the warning, then its window.
 */
class ViewTest
{
    /**
     * JUnit gives each test a fresh temporary folder, so files from one test never reach another.
     */
    @TempDir
    File dir;

    private View v;

    @BeforeEach
    void start() throws Exception {
        // Main runs on its own thread because its warning dialog blocks; the test answers OK,
        // checks the message text, and waits for main to return before looking for the window.
        Thread main = new Thread(() -> Main.main(new String[] {"-dev"}));
        main.start();
        assertEquals("This program can delete your data irreversibly!", answer("OK"));
        main.join();
        v = window(View.class);
    }

    @AfterEach
    void close() {
        // dispose does not fire the window-closing action, so EXIT_ON_CLOSE never ends the test
        // JVM.
        v.dispose();
    }

    private DefaultListModel<File> list() throws Exception {
        // View changes the model through EventQueue.invokeLater, so pending tasks must run before
        // the model is read.
        flush();
        return field(v, "fileListModel");
    }

    private void add(final File... files) throws Exception {
        final AbstractButton add = field(v, "addButton");
        // The click goes through invokeLater because showOpenDialog blocks until the chooser
        // closes, and invokeAndWait would never return.
        EventQueue.invokeLater(() -> add.doClick());
        final JFileChooser chooser = find(window(JDialog.class), JFileChooser.class);
        // Selecting and approving on the event thread makes showOpenDialog return APPROVE_OPTION
        // with these files.
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
    }

    /** Presses Shred and waits until the run has ended. */
    private void shred() throws Exception {
        final AbstractButton shred = field(v, "shredButton");
        EventQueue.invokeAndWait(() -> shred.doClick());
        Thread t = field(field(v, "sh"), "shredderThread");
        // The 20-second limit makes a stuck run fail the assertion instead of hanging the suite.
        t.join(20000);
        assertFalse(t.isAlive(), "the run never ends");
    }

    @Test
    void eachMethodShredsFilesAndTheEmptiedFolder() throws Exception {
        JComboBox<String> method = field(v, "methodComboBox");
        JProgressBar totalBar = field(v, "totalProgressBar");
        // Each method gets its own names so iterations cannot collide: i = 0 uses folder0/sub/a
        // with 40000 bytes and 0.bin with 100 bytes.
        for(int i = 0; i < method.getItemCount(); i++) {
            method.setSelectedIndex(i);
            File folder = new File(dir, "folder" + i);
            file(dir, "folder" + i + "/sub/a", 40000);
            File single = file(dir, i + ".bin", 100);
            add(folder, single);
            // Two entries are expected: the single file plus the one file inside the folder, since
            // folders are not listed.
            assertEquals(2, list().size());
            shred();
            assertFalse(folder.exists(), method.getItemAt(i));
            assertFalse(single.exists(), method.getItemAt(i));
            assertEquals(0, list().size());
            assertEquals(100, totalBar.getValue(), method.getItemAt(i));
        }
        assertEquals("TurboShredder", v.getTitle());
    }

    @Test
    void statusCountsAgainstTheFilesAtTheStart() throws Exception {
        add(file(dir, "a", 10), file(dir, "b", 10));
        shred();
        JLabel status = field(v, "statusLabel");
        // Both counts come from the two files queued when the run starts.
        assertEquals("File 2/2 Pass 1/1", status.getText());
    }

    @Test
    void onesFillTheWholeFile() throws Exception {
        File f = file(dir, "f", 1000);
        File link = new File(dir, "link");
        // The hard link shares the file's data, so once the original name is gone the link still
        // shows what the last pass wrote: 1000 bytes, each set to 1.
        Files.createLink(link.toPath(), f.toPath());
        JComboBox<String> method = field(v, "methodComboBox");
        method.setSelectedItem("Ones");
        add(f);
        shred();
        byte[] ones = new byte[1000];
        Arrays.fill(ones, (byte) 1);
        assertArrayEquals(ones, Files.readAllBytes(link.toPath()));
    }

    @Test
    void fileOverTwoGiBIsShredded() throws Exception {
        File big = new File(dir, "big");
        try(RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // The length, 2^31 + 4096 = 2147487744 bytes, lies past Integer.MAX_VALUE
            // (2147483647).
            raf.setLength((1L << 31) + 4096);
        }
        JComboBox<String> method = field(v, "methodComboBox");
        method.setSelectedItem("Zero");
        add(big);
        shred();
        assertFalse(big.exists());
    }

    @Test
    void failedFileEndsTheRunWithAnErrorFrame() throws Exception {
        File busy = new File(dir, "busy");
        Process p = TestWindows.busyFile(busy);
        // The finally block destroys the process even when an assertion fails, so the file is
        // released.
        try {
            File ok = file(dir, "ok", 10);
            add(busy, ok);
            shred();
            assertFalse(ok.exists());
            // The busy file must remain as the only listed entry, while the other file is
            // shredded.
            assertEquals(busy, list().get(0));
            assertEquals(1, list().size());
            ErrorFrame ef = window(ErrorFrame.class);
            assertEquals(busy, find(ef.getContentPane(), JList.class).getModel().getElementAt(0));
            ef.dispose();
        } finally {
            p.destroy();
        }
    }
}
