/*
 * Callbacks through which the Shredder reports progress, status, idle state, file list changes,
 * the current file and failed files.
 */
package ch.melmerex.turboshredder;

import java.io.File;
import java.util.ArrayList;

public interface ProgressMonitor
{
    public void setProgress(double fileProgress, double totalFileProgress);

    public void setStatus(String s);

    public void setIdle(boolean b);

    public void fileRemoved(File f);

    public void fileAdded(File f);

    public void setCurrentFile(File f);

    public void handleErrorFiles(ArrayList<File> files);
}
