/*
 * Drives Shredder directly in the test JVM. Files are queued with addFile, and threadShred starts
 * the work on a thread that each test joins. A ProgressMonitorAdapter records the statuses, the
 * highest progress value and the files reported as failed; the assertions read these same fields.
 * One test swaps in its own monitor, so its statuses and errors are not recorded.
 */
package ch.melmerex.turboshredder;

import static ch.melmerex.turboshredder.TestWindows.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShredderTest
{
    @TempDir
    File dir;

    private final Shredder sh = new Shredder();
    private final List<String> statuses = new ArrayList<>();
    private final List<File> errors = new ArrayList<>();
    /**
     * Largest of both progress values seen so far; stays 0.0 until a setProgress call arrives.
     */
    private double maxProgress;

    ShredderTest() {
        sh.setProgressMonitor(new ProgressMonitorAdapter() {
            @Override
            public void setStatus(String s) {
                statuses.add(s);
            }

            @Override
            public void setProgress(double fileProgress, double totalFileProgress) {
                maxProgress = Math.max(maxProgress, Math.max(fileProgress, totalFileProgress));
            }

            @Override
            public void handleErrorFiles(ArrayList<File> files) {
                errors.addAll(files);
            }
        });
    }

    @Test
    void eachMethodShredsFilesAndTheEmptiedFolder() throws Exception {
        for(ShredMethod m : ShredMethod.values()) {
            File folder = new File(dir, m.name());
            file(folder, "sub/a.txt", 40000);
            File single = file(dir, m + ".bin", 100);
            sh.addFile(folder);
            sh.addFile(single);
            sh.threadShred(2, m, false).join();
            assertFalse(folder.exists(), m.name());
            assertFalse(single.exists(), m.name());
        }
        // The errors list spans all methods, so this requires every method to finish with no
        // failed file.
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    void zeroPassIsCountedAsTheLastPass() throws Exception {
        sh.addFile(file(dir, "a", 1000));
        // Two passes plus the zeroing flag: the last status reads 3/3, so the zero pass adds one
        // to the count of 2.
        sh.threadShred(2, ShredMethod.one, true).join();
        assertEquals("File 1/1. Pass 3/3", statuses.get(statuses.size() - 1));
    }

    @Test
    void gutmannCountsItsOverwritesAsPasses() throws Exception {
        sh.addFile(file(dir, "a", 100000));
        sh.threadShred(2, ShredMethod.gutmann, true).join();
        // Although 2 passes were requested, the final status must show 36 of 36, and progress must
        // reach 1.0 within 1e-9.
        assertEquals("File 1/1. Pass 36/36", statuses.get(statuses.size() - 1));
        assertEquals(1.0, maxProgress, 1e-9);
    }

    @Test
    void filterKeepsOtherFilesAndTheirFolder() throws Exception {
        File txt = file(dir, "d/a.txt", 10);
        File log = file(dir, "d/b.log", 10);
        sh.setFileFilter(new RegexFileFilter(".*\\.txt"));
        sh.addFile(new File(dir, "d"));
        // The filter acts when files are added, so of the folder's two files only a.txt is queued.
        assertEquals(1, sh.numOfFiles());
        sh.threadShred(1, ShredMethod.zero, false).join();
        assertFalse(txt.exists());
        assertTrue(log.exists());
    }

    @Test
    void stopLeavesTheFile() throws Exception {
        final File big = file(dir, "big", 8 << 20);
        sh.setProgressMonitor(new ProgressMonitorAdapter() {
            @Override
            public void setProgress(double fileProgress, double totalFileProgress) {
                // Raises the stop flag on the first progress report, so the 8 MiB file (8 << 20
                // bytes) is stopped early; it must remain on disk and in the queue.
                sh.stopflag = true;
            }
        });
        sh.addFile(big);
        sh.threadShred(3, ShredMethod.random, false).join();
        assertTrue(big.exists());
        assertEquals(1, sh.numOfFiles());
    }

    @Test
    void fileThatCannotBeWrittenIsReported() throws Exception {
        File busy = new File(dir, "busy");
        Process p = TestWindows.busyFile(busy);
        try {
            sh.addFile(busy);
            sh.threadShred(1, ShredMethod.zero, false).join();
            assertEquals(Collections.singletonList(busy), errors);
            assertTrue(busy.exists());
        } finally {
            // Ends the sleep process even when an assertion fails, so no child outlives the test.
            p.destroy();
        }
    }
}
