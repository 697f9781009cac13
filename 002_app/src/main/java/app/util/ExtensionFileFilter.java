package app.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose name ends with the given extension.
 */

public class ExtensionFileFilter implements FileFilter {
  String extensionchar;
  public ExtensionFileFilter(String extensionchar) {
    this.extensionchar = extensionchar;
  }

  @Override
  public boolean accept(File f) {
    // The extension is given without its dot: "txt" accepts "a.txt" and a file named ".txt";
    // directories match by name too.
    boolean accepted = false;
    String filename = f.getName();
    if(StringUtil.isNotEmpty(filename)) {
      //case-sensitive match
      accepted = filename.endsWith("." + extensionchar);
    }
    return accepted;
  }
}
