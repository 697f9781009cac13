package Lib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import syslog.LoggerAppli;

public class Compress {
  /**
   * Compress : compress a list of files to a single zip file
   *
   * @param fichiers : list of files path to compress in the zip file
   * @param fichierZip : destination zip file
   * @return True if compression success otherwise False
   */
  static public boolean FichiersToZipSansSousRepertoire(ArrayList<String> fichiers, String fichierZip) {
    boolean ret;

    ZipOutputStream out = null;

    ret = false;
    try {
      byte[] buf = new byte[1024];
      String outFilename = fichierZip;
      out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFilename)));
      for (String fichier : fichiers) {
        if (FileFct.fileExist(fichier)) {
          try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(fichier))) {
            ZipEntry entry;

            entry = new ZipEntry(FileFct.extractFileName(fichier));
            out.putNextEntry(entry);
            int len;
            while ((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
            }

            out.closeEntry();
          }
          ret = true;
        } else {
          LoggerAppli.log("File not found: " + fichier);
          ret = false;
          break;
        }
      }
    } catch (IOException ex) {
      LoggerAppli.log(ex);
      ret = false;
    } finally {
      try {
          if (out != null)
          {
            // In finally so that even a partial archive gets its central directory written and its
            // stream closed.
            out.finish();
            out.close();
          }
      } catch (IOException ex) {
          LoggerAppli.log(ex);
      }
    }
    return (ret);
  }

  /**
   * Compress : compress a list of files to a single zip file
   *
   * @param tabNomFichierContenu
   * @param fichierZip : destination zip file
   * @return True if compression success otherwise False
   * @throws java.io.FileNotFoundException
   * @throws java.io.IOException
   */
  static public boolean FichiersInMemoryToZipSansSousRepertoire(HashMap<String, byte[]> tabNomFichierContenu, String fichierZip) throws FileNotFoundException, IOException {
    boolean ret;

    ZipOutputStream out = null;

    ret = false;
    try {
      byte[] buf = new byte[1024];
      String outFilename = fichierZip;
      out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFilename)));

      for (Map.Entry<String, byte[]> fichierContenu : tabNomFichierContenu.entrySet()) {
        byte[] contenuFichier;
        String nomFichier;

        nomFichier = fichierContenu.getKey();
        // The name must equal its own extracted file name, so "dir/a.txt" is rejected.
        if (StringFct.isNullOrEmpty(nomFichier) || (!FileFct.extractFileName(nomFichier).equals(nomFichier))) {
          throw new FileNotFoundException("invalid file name nomFichier");
        } else {
          contenuFichier = null;

          contenuFichier = fichierContenu.getValue();

          try (BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(contenuFichier))) {
            ZipEntry entry;

            entry = new ZipEntry(FileFct.extractFileName(nomFichier));
            out.putNextEntry(entry);
            int len;
            while ((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
            }

            out.closeEntry();
          }
        }
        ret = true;
      }
    } finally {
      try {
          if (out != null)
          {
            out.finish();
            out.close();
          }
      } catch (IOException ex) {
          LoggerAppli.log(ex);
      }
    }
    
    return (ret);
  }

  /**
   * Extract all files of the compressed file without any directory structure.
   * Example, this zip file content 'dir1/file1.txt', 'file2.txt', 'dir2/file3.txt' will create files file1.txt, file2.txt and file3.txt
   * @param cheminFichierZip zip file to extract
   * @param repDestination extracted directory name
   * @return true if success
   */
  static public boolean ZipToFichiersSansSousRepertoire(String cheminFichierZip, String repDestination) {
    return ZipToFichiers(cheminFichierZip, repDestination, false, false);
  }
  
  /**
   * Extract all files of the compressed file
   * @param cheminFichierZip zip file to extract
   * @param repDestination extracted directory name
   * @param extractDir if false no directory structure will be extracted (simple file extracted)
   * @param readeableByOther the files and directories are readable by other users
   * @return true if success
   */
  static public boolean ZipToFichiers(String cheminFichierZip, String repDestination, boolean extractDir, boolean readeableByOther) {
    boolean ret;
    ret = false;

    try {
      String cheminAbsoluRepDestination;
      
      // Taken before the separator is appended; every output path must start with this canonical
      // prefix.
      cheminAbsoluRepDestination = new File(repDestination).getCanonicalPath();
      
      // The trailing separator lets entry names be concatenated as children, e.g. "out" + "a.txt"
      // gives "out/a.txt".
      if (!StringFct.isNullOrEmpty(repDestination) && !repDestination.endsWith(File.separator))
        repDestination +=   File.separator;
      
      // check files exists
      if (FileFct.fileExist(cheminFichierZip)) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(cheminFichierZip))) {
          ZipEntry entry;
          while ((entry = in.getNextEntry()) != null) {
            // Create the destination directory
            FileFct.createDirRecursive(repDestination);
            
            if (readeableByOther)
              new File(repDestination).setExecutable(true, false);
              
            if (extractDir && entry.isDirectory()) {
              FileFct.createDirRecursive(repDestination + entry.getName());
              if (readeableByOther) {
                new File(repDestination + entry.getName()).setReadable(true, false);
                new File(repDestination + entry.getName()).setExecutable(true, false);
              }
            } else {
              String outFilename;
              if (extractDir)
              {
                // get only the path after repertoire passed in param
                outFilename = entry.getName();
                // Removes ".." sequences before the canonical path check below.
                outFilename = outFilename.replace("..", "");
              } else {
                outFilename = FileFct.extractFileName(entry.getName());
              }
              
              // The first file resolving outside the destination stops extraction with false;
              // files already written stay.
              if (!new File(repDestination + outFilename).getCanonicalPath().startsWith(cheminAbsoluRepDestination)) {
                LoggerAppli.log("Security problem unzip " + outFilename);
                ret = false;
                break;
              }
                
              File parentDir = new File(repDestination + outFilename).getParentFile();
              if (parentDir != null)
                parentDir.mkdirs();
              try (OutputStream out = new FileOutputStream(repDestination + outFilename)) {
                byte[] buf = new byte[32 * 1024];     //32kB buffer
                int len;
                // in.read only returns the current entry's bytes and ends at its end.
                while ((len = in.read(buf)) > 0) {
                  out.write(buf, 0, len);
                }
              }
              
              if (readeableByOther) {
                new File(repDestination + outFilename).setReadable(true, false);
              }
              
              // Set only after a file is written, so a missing zip or one with only directories
              // returns false.
              ret = true;
            }
          }
        }
      }
    } catch (IOException ex) {
      LoggerAppli.log(ex);
      ret = false;
    }
    return (ret);
  }

  /**
   * List of all files of the compressed file
   * @param cheminFichierZip zip file to extract
   * @return list of files inside archive
   * @throws java.io.IOException
   */
  static public ArrayList<String> getListeFichiers(String cheminFichierZip) throws IOException {
    ArrayList<String> ret;
    ret = new ArrayList<>();
    // check files exists
    if (FileFct.fileExist(cheminFichierZip)) {
      try (ZipFile zipFile = new ZipFile(cheminFichierZip)) {
        Enumeration zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements()) {
          ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
          if (!zipEntry.isDirectory()) {
            ret.add(zipEntry.getName());
          }
        }
      }
    }
    return (ret);
  }
}
