package ch.melmerex.turboshredder;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A simple FileFilter that takes a regex pattern to filter file names.
 */

public class RegexFileFilter implements FileFilter
{
    private Pattern pattern;

    public RegexFileFilter(String pattern)
            throws PatternSyntaxException
    {
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public boolean accept(File file)
    {
        // Directories always pass, whatever the pattern.
        if(file.isDirectory())
            return true;

        // The pattern must match the whole file name, not the path. ".*\.txt" accepts "a.txt",
        // while "txt" does not.
        return pattern.matcher(file.getName()).matches();
    }
}
