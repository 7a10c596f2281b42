/*
 * Empty implementation of every ProgressMonitor callback, so a listener such as the console
 * printer in Main overrides only the ones it needs.
 */
package ch.melmerex.turboshredder;

import java.io.File;
import java.util.ArrayList;

public class ProgressMonitorAdapter implements ProgressMonitor
{
    @Override
    public void setProgress(double fileProgress, double totalFileProgress)
    {

    }

    @Override
    public void setStatus(String s)
    {

    }

    @Override
    public void setIdle(boolean b)
    {

    }

    @Override
    public void fileRemoved(File f)
    {

    }

    @Override
    public void fileAdded(File f)
    {

    }

    public void setCurrentFile(File f)
    {

    }

    @Override
    public void handleErrorFiles(ArrayList<File> files)
    {
    }
}
