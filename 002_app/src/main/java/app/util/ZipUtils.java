/*
 * Creates a flat zip archive from a list of files and extracts archives into a directory, logging
 * failures and reporting success as a boolean instead of throwing. Extraction checks each entry's
 * canonical path against the destination's canonical path through isInside, and stops at the first
 * entry that would land outside it.
 */
package app.util;

import syslog.LoggerAppli;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

  /**
   * Zips the given files into one archive; entries are named by base name.
   * @param paths files to add
   * @param destination archive to write
   * @return true if every file was added
   */
  public static boolean zip(ArrayList paths, String destination) {
    // Stays false for an empty list, so only a list holding at least one file can succeed.
    boolean succes = false;
    ZipOutputStream out = null;
    try {
      byte buf[] = new byte[1024];
      out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destination)));
      // The raw list is cast, so every element must be a String path.
      for(String path: (ArrayList<String>)paths) {
        if(FileUtils.isFile(path)) {
          try(final BufferedInputStream input = new BufferedInputStream(new FileInputStream(path))) {
            out.putNextEntry(new ZipEntry(FileUtils.getBaseName(path)));
            int read;
            while((read = input.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            out.closeEntry();
          }
          succes = true;
        } else {
          LoggerAppli.log("File not found: " + path);
          succes = false;
          // The first missing file ends the loop with false; entries already written remain, and
          // the finally block still completes the archive.
          break;
        }
      }
    } catch (IOException ex) {
      // Two paths with the same base name produce a duplicate-entry ZipException, which lands here
      // as an IOException.
      LoggerAppli.log(ex);
      succes = false;
    } finally {
      try {
        if(out != null) {
          // finish writes the archive's central directory before close releases the file.
          out.finish();
          out.close();
        }
      } catch (IOException ex) {
        LoggerAppli.log(ex);
      }
    }
    return succes;
  }
  
  
  /**
   * Extracts an archive into a directory; entries resolving outside it stop the extraction.
   * @param path archive to read
   * @param destination directory to extract into
   * @param keeporiginalpath keep the entries' folders instead of their base names
   * @param setpermission make the extracted files readable and the directory executable by all
   * @return true if at least one file was extracted and nothing failed
   */
  public static boolean unzip(String path, String destination, boolean keeporiginalpath, boolean setpermission) {
    boolean succes = false;
    ZipEntry ze = null;
    try {
      // Resolved once from the destination as given, before any separator is appended, so every
      // containment check compares against the same base.
      final String destinationDirCanonicalPath = new File(destination).getCanonicalPath();
      String filepath = "";
      StringBuilder sb;
      // A missing archive returns false without logging.
      if(FileUtils.isFile(path)) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
          while((ze = in.getNextEntry()) != null) {
            FileUtils.makeDirectories(destination);
            if(setpermission){new File(destination).setExecutable(true, false);}
            // Directory entries are created here only when original paths are kept; otherwise
            // directory entries take the file branch below.
            if(keeporiginalpath && ze.isDirectory()) {
              if(!StringUtil.isEmptyOrNull(destination) && !destination.endsWith(File.separator)) {
                destination = destination + File.separator;
              }
              if (isInside(new File(destination + ze.getName()), destinationDirCanonicalPath)) {
                FileUtils.makeDirectories(destination + ze.getName());
                if(setpermission){new File(destination + ze.getName()).setReadable(true, false);new File(destination + ze.getName()).setExecutable(true, false);}
              } else {
                LoggerAppli.log("Security problem unzip " + ze.getName());
                succes = false;
                break;
              }
            } else {
              if(!StringUtil.isEmptyOrNull(destination) && !destination.endsWith(File.separator)) {
                destination = destination + File.separator;
              }
              sb = new StringBuilder();
              // Removing ".." turns "a/../b.txt" into "a//b.txt"; the isInside check below still
              // guards the final location.
              filepath = keeporiginalpath ? ze.getName().replace("..","") : FileUtils.getBaseName(ze.getName());//drop parent references
              sb.append(destination).append(filepath);
              if (isInside(new File(sb.toString()), destinationDirCanonicalPath)) {
                final File parentDir = new File(destination + filepath).getParentFile();
                if (parentDir != null) { parentDir.mkdirs(); }
                try (OutputStream o = new FileOutputStream(destination + filepath)) {
                    byte[] buf = new byte[32*1024];//32K
                    int read = 0;
                    // in.read returns only the current entry's bytes and stops at the end of that
                    // entry.
                    while((read = in.read(buf)) > 0) {
                        o.write(buf, 0, read);
                    }
                }
                if(setpermission){new File(destination + filepath).setReadable(true, false);}
                // Set for each written file, so a run that later meets an outside entry still
                // returns false.
                succes = true;
              } else {
                LoggerAppli.log("Security problem unzip " + filepath);
                succes = false;
                break;
              }
            }
          }
        }
      }
    } catch (IOException ex) {
      LoggerAppli.log(ex);
      succes = false;
    }
    return succes;
  }
  
  /**
   * Accepts the base itself or anything under the base plus a separator; with base /tmp/out,
   * /tmp/out/a passes while /tmp/outside/a fails, because the prefix tested is /tmp/out/.
   */
  private static boolean isInside(File file, String baseCanonicalPath) throws IOException {
    final String canonical = file.getCanonicalPath();
    final String prefix = baseCanonicalPath.endsWith(File.separator) ? baseCanonicalPath : baseCanonicalPath + File.separator;
    return canonical.equals(baseCanonicalPath) || canonical.startsWith(prefix);
  }
  
  
}
