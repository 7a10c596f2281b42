/*
 * Program entry point that reads the command line and either opens the main window or runs one
 * shredding job in command-line mode. Arguments are scanned left to right: options set local
 * settings or the static debug and gui flags, and any other argument becomes a file. GUI mode
 * shows View, checks the Java version, preloads the files and, outside debug mode, starts an
 * update check. Command-line mode checks the version, asks for confirmation unless forced,
 * attaches either a progress window or a console printer to the Shredder, and starts the run with
 * the chosen passes, method and zero-pass setting.
 */
package ch.melmerex.turboshredder;

import ch.melmerex.update.Updater;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Main
{
    public static final String required_java_version = "1.7.0";

    /**
     * Shared flag that other classes read to decide whether to print stack traces.
     */
    public static boolean debug = false;
    /**
     * GUI mode unless arguments are given; -gui switches it back on.
     */
    public static boolean gui = true;

    public static void main(String[] args) {
        boolean 		progressMonitor = false;
        boolean			force 			= false;
        Shredder 		sh 				= new Shredder();
        int 			passes 			= 2;
        boolean			addZeroPass		= false;
        ShredMethod		method			= ShredMethod.random;
        ArrayList<File>	files			= new ArrayList<>();


        // Any argument, even a plain file name, selects command-line mode; a later or earlier -gui
        // still wins because the loop sets gui again.
        if(args.length > 0)
            gui = false;

        for(String arg : args) {
            // -h is matched case-sensitively, --help in any case; exiting here ignores every other
            // argument.
            if(arg.equals("-h") || arg.equalsIgnoreCase("--help")) {
                System.out.println("TurboShredder\n" +
                        "Use:\t" +
                        "[file, file, " +
                        "...] [options]\n" +
                        " no options\tGUI mode\n" +
                        " -gui\tGUI mode\n" +
                        " -v\tGraphical progress monitor in command line mode.\n" +
                        " -f\tForce file deletion.\n" +
                        " -p[1,2,...]\tNumber of passes. Default = 2.\n" +
                        " -m[method]\t(zero, one, random, securerandom, gutmann). Default = random.\n" +
                        " -z\t\tAdd a zero pass at the end.\n" +
                        "--debug\tDebug mode.\n");
                System.exit(0);
            } else if(arg.equalsIgnoreCase("-gui")) {
                System.out.println("GUI enabled.");
                gui = true;
                continue;
            } else if(arg.equalsIgnoreCase("-v")) {
                progressMonitor = true;
                continue;
            } else if(arg.equalsIgnoreCase("-f")) {
                force = true;
                continue;
            } else if(arg.equalsIgnoreCase("--debug")) {
                System.out.println("Started in developpment mode.");
                debug = true;
                continue;
            } else if(arg.startsWith("-p")) {
                String p = arg.substring(2);

                try {
                    passes = Integer.valueOf(p);
                    if(passes < 1) {
                        throw new NumberFormatException();
                    }
                } catch(NumberFormatException ex) {
                    System.out.println("-p: positive integer expected!");
                    System.exit(0);
                }

                continue;
            } else if(arg.equals("-z"))
            {
                addZeroPass = true;
                continue;
            }

            // The rest must be an enum constant name exactly as written, so "-mgutmann" works
            // while "-mGutmann" throws IllegalArgumentException and exits.
            if(arg.startsWith("-m")) { //-mMethod
                String m = arg.substring(2);

                try {
                    method = ShredMethod.valueOf(m);
                } catch(IllegalArgumentException ex) {
                    System.out.println("-m: illegal argument! Use zero, one, random, securerandom or gutmann");
                    System.exit(0);
                }

                continue;
            }

            // Anything not matched above is taken as a path, including unknown options such as -x;
            // the File constructor does not check that the path exists.
            try {
                File f = new File(arg);
                files.add(f);
            } catch(Exception e) {
                if(debug)
                    e.printStackTrace();
            }
        }

        if(gui) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch(Exception e) {}

            View v = new View();
            v.setLocationByPlatform(true);
            v.setVisible(true);

            // Checked after the window is visible so the error dialog has a parent.
            try {
                checkJava7();
            } catch(Exception ex) {
                JOptionPane.showMessageDialog(v, ex.getMessage(), "Oh No!", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }

            for(File f : files)
                v.addFile(f);

            if(!debug)
                searchUpdates(true);
        } else {
            try {
                checkJava7();
            } catch(Exception ex) {
                System.err.println(ex.getMessage());
                System.exit(0);
            }

            if(progressMonitor) {
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch(Exception e) {}

                if(!force) {
                    int i = JOptionPane.showConfirmDialog(null, "Do you really want to delete these files?", "Warning",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Only an explicit Yes (0) continues. No (1), or closing the dialog (-1), exits.
                    if(i != JOptionPane.YES_OPTION)
                        System.exit(0);
                }

                sh.setProgressMonitor(new ProgressMonitorFrame(sh));
            } else {
                if(!force) {
                    System.out.print("Do you really want to delete these files? (y/n): ");
                    String s = System.console() == null ? null : System.console().readLine();
                    // Anything other than y or Y, including "yes", no console or the end of input,
                    // exits without shredding.
                    if(!"y".equalsIgnoreCase(s))
                        System.exit(0);
                }

                // Prints each file's path as it becomes current; every other callback stays a
                // no-op from the adapter.
                sh.setProgressMonitor(new ProgressMonitorAdapter() {
                    @Override
                    public void setCurrentFile(File f)
                    {
                        System.out.println(f.toString());
                    }
                });
            }

            sh.addFiles(files);
            System.out.println("Shreddering " + sh.numOfFiles() + " files...");
            sh.threadShred(passes, method, addZeroPass);
        }
    }

    /**
     * Runs on a daemon thread so the check never keeps the JVM alive; the installed version and
     * update URL come from the bundle, and failures are shown only in debug mode.
     */
    static void searchUpdates(final boolean inBackground) {
        Thread t = new Thread() {
            @Override
            public void run() {
                ResourceBundle bundle = ResourceBundle.getBundle("ch/melmerex/turboshredder/resources/TurboShredder");

                final String version = bundle.getString("Application.version");
                final String url = bundle.getString("Application.updateurl");

                Updater updater = new Updater();
                try {
                    updater.enableBackground(inBackground);
                    updater.update(url, version);
                } catch(Exception ex) {
                    if(debug)
                        ex.printStackTrace();
                }
            }
        };

        t.setDaemon(true);
        t.start();
    }

    public static void checkJava7()
            throws Exception
    {
        // The part before the first underscore is compared as a string, e.g. "1.7.0_80" becomes
        // "1.7.0", which equals the requirement and passes, while "1.6.0" sorts lower and throws.
        String version = System.getProperty("java.version");
        version = version.split("_")[0];

        if(version.compareToIgnoreCase(required_java_version) < 0) {
            throw new Exception("Requires Java version " + required_java_version + "! Found version " + version + "!");
        }
    }
}
