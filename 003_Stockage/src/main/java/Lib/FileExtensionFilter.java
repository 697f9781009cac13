/*
 * Accepts a File only when its name ends with a dot plus the given extension, compared
 * case-sensitively, so the filter "txt" accepts a.txt but not a.TXT or atxt.
 */
package Lib;

import java.io.File;
import java.io.FileFilter;

public class FileExtensionFilter implements FileFilter {

    String description;
    String extension;

    public FileExtensionFilter(String extension_) {
        extension = extension_;
    }

    @Override
    public boolean accept(File pathname) {
        boolean ret = false;

        String nomFichier = pathname.getName();
        if (StringFct.isNotNullOrEmpty(nomFichier)) {
            ret = nomFichier.endsWith("." + extension);
        }

        return ret;
    }

}
