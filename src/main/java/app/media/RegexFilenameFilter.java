/*
 * File name filter that accepts a name only when the whole name matches the regular expression.
 * The directory is ignored.
 */
package app.media;

import java.io.File;
import java.io.FilenameFilter;

public final class RegexFilenameFilter implements FilenameFilter {
    public final String pattern;

    public RegexFilenameFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.matches(this.pattern);
    }
}
