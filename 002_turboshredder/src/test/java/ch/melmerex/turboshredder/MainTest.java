/*
 * Runs Main as a separate JVM process, using the test's own java binary and class path, then
 * checks its merged console output, its exit code and which files remain in a per-test temporary
 * folder. start launches the process; run also drains its output and records exitCode, which each
 * test reads only after run. A running executable made by TestWindows.busyFile serves as a file
 * that can't be written.
 */
package ch.melmerex.turboshredder;

import static ch.melmerex.turboshredder.TestWindows.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line, run as the user runs it: Main in a process of its own.
 */
@Timeout(120)
class MainTest
{
    @TempDir
    File dir;

    /**
     * Set by run from the process's exit status, so it holds the value of the latest run only.
     */
    private int exitCode;

    private Process start(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so error messages and stack traces appear
        // in the string that run returns.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private String run(String... args) throws Exception {
        Process p = start(args);
        // The \A delimiter makes next() return everything up to the end of the stream, so this
        // blocks until the process closes its output. Reading before waitFor keeps a full pipe
        // from stalling the child.
        String out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        exitCode = p.waitFor();
        return out;
    }

    @Test
    void shredsFilesAndFoldersWithOptions() throws Exception {
        File a = file(dir, "a.txt", 5000);
        File folder = new File(dir, "folder");
        file(folder, "sub/b.txt", 5000);
        // Two paths are given and the message counts two files: a.txt and the single file inside
        // folder, so the folder itself is not counted.
        String out = run("-f", "-p3", "-mgutmann", "-z", a.getPath(), folder.getPath());
        assertTrue(out.contains("Shreddering 2 files..."), out);
        assertFalse(a.exists());
        assertFalse(folder.exists());
    }

    @Test
    void mistakesAreRefusedWithTheirMessage() throws Exception {
        assertTrue(run("-p0").contains("-p: positive integer expected!"));
        assertTrue(run("-p").contains("-p: positive integer expected!"));
        assertTrue(run("-mRandom").contains("-m: illegal argument!"));
        assertTrue(run("-h").contains("-p[1,2,...]\tNumber of passes."));
    }

    @Test
    void questionWithoutAnAnswerShredsNothing() throws Exception {
        File a = file(dir, "a", 100);
        // Without -f, and with nothing ever written to its input, the process must still end on
        // its own with exit code 0.
        String out = run(a.getPath());
        assertEquals(0, exitCode, out);

        // Escape closes the warning dialog.
        Process p = start("-v", a.getPath());
        Robot robot = new Robot();
        while(p.isAlive()) {
            robot.keyPress(KeyEvent.VK_ESCAPE);
            robot.keyRelease(KeyEvent.VK_ESCAPE);
            Thread.sleep(200);
        }
        assertTrue(a.exists());
    }

    @Test
    void progressWindowExitsWhenDone() throws Exception {
        File a = file(dir, "a", 100000);
        run("-v", "-f", a.getPath());
        assertEquals(0, exitCode);
        assertFalse(a.exists());
    }

    @Test
    void failedFileIsReportedWithTraceOnlyInDebugMode() throws Exception {
        File busy = new File(dir, "busy");
        Process p = TestWindows.busyFile(busy);
        try {
            String out = run("-f", busy.getPath());
            assertTrue(out.contains("Failed to delete " + busy), out);
            out = run("--debug", "-f", busy.getPath());
            assertTrue(out.contains("at ch.melmerex.turboshredder.Shredder"), out);
            assertTrue(busy.exists());
        } finally {
            p.destroy();
        }
    }
}
