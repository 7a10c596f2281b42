package ch.melmerex.turboshredder;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helpers: waits for windows, answers option dialogs, reads a form's private fields, and
 * makes files, among them one that can't be opened for writing.
 */
public class TestWindows
{
    public static <T extends Window> T window(Class<T> type) throws InterruptedException {
        for(int i = 0; i < 200; i++) {
            for(Window w : Window.getWindows())
                if(type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for an option dialog, answers it with value and returns its message. */
    public static String answer(final Object value) throws Exception {
        final JOptionPane pane = find(window(JDialog.class), JOptionPane.class);
        // The dialog shows before its modal loop runs and before the pane resets its value on
        // being shown; an answer in between is lost or leaves the loop running.
        Thread.sleep(300);
        EventQueue.invokeAndWait(() -> pane.setValue(value));
        return String.valueOf(pane.getMessage());
    }

    public static <T> T find(Container c, Class<T> type) {
        for(Component child : c.getComponents()) {
            if(type.isInstance(child))
                return type.cast(child);
            if(child instanceof Container) {
                T t = find((Container) child, type);
                if(t != null)
                    return t;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Runs all pending events, and then those that they posted. */
    public static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /** A file of that many zero bytes, with its folders made. */
    public static File file(File parent, String name, int size) throws Exception {
        File f = new File(parent, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** A copy of sleep, running: as long as it runs, even root can't open it for writing. */
    public static Process busyFile(File file) throws Exception {
        Files.copy(Paths.get("/bin/sleep"), file.toPath());
        file.setExecutable(true);
        return new ProcessBuilder(file.getPath(), "60").start();
    }
}
