/*
 * Static helpers for local files and paths: they make names safe for use as file names, split off
 * base names and extensions, read, write, copy, move and delete files, and find per-OS user
 * folders. The isFile and isDirectory2 checks guard deletes, sizes and timestamps, so missing or
 * empty paths give false or 0 instead of an exception. resolvePath sends relative names through
 * joinPathSecure, which canonicalizes the join via joinCanonicalPath and rejects results outside
 * the base folder. getDocumentsDirectory keeps its result in a static field after the first call.
 */
package app.util;

import Datas.Encodage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import javax.swing.filechooser.FileSystemView;

import syslog.LoggerAppli;

public class FileUtils {

    /**
     * returns a filename that contains only characters allowed by most operating systems, returns an empty string if
     * this filename cannot be constructed.
     */
    public static String toSafeFileName(String name) {
        StringBuilder buf = new StringBuilder();
        // Only the part after the last slash is converted, so "dir/My File.txt" yields
        // "My_File.txt".
        String n = FileUtils.getBaseName(name);

        if (StringUtil.isNotEmpty(n)) {
            for (int k = 0; k < n.length(); k++) {
                char c = n.charAt(k);
                // Characters U+00C0 to U+00FF are replaced through foldTable at index c - 0xC0, so
                // 'À' uses entry 0; characters other than letters, digits, '_', '-', '.' and space
                // are dropped.
                if (c >= 'À' && c <= 'ÿ') {
                    buf.append(StringUtil.foldTable.get(c - 0xc0));
                } else if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                    buf.append(c);
                } else if (c == ' ') {
                    buf.append('_');
                }
            }
        }
        
        // Caps the result at 255 characters.
        if (buf.length() > 255) {
            buf.setLength(255);
        }

        return buf.toString();
    }

    public static String sanitizeName(String name) {
        StringBuilder buf = new StringBuilder();
        // name must not be null, since trim is called on it before any check.
        name = name.trim();

        if (StringUtil.isNotEmpty(name)) {
            for (int k = 0; k < name.length(); k++) {
                char c = name.charAt(k);
                // Unlike toSafeFileName, every other character becomes '_' instead of being
                // dropped, so the length is kept: "a b/c" gives "a_b_c".
                if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                    buf.append(c);
                } else {
                    buf.append('_');
                }
            }
        }
        
        if (buf.length() > 255) {
            buf.setLength(255);
        }

        return buf.toString();
    }

    public static void moveFile(String src, String dest) throws IOException {
        // copyFile returns true for equal paths without copying anything, so the equality check
        // stops the only copy from being deleted; if copyFile throws, the source is kept.
        if (copyFile(src, dest) && !src.equals(dest)) {
            deleteFile(src);
        }
    }

    /**
     * @param filename string
     * @return extension
     */
    public static String getExtension(String filename) {
        String ext = "";
        // Takes the text after the last dot: "archive.tar.gz" gives "gz", and a name with no dot
        // gives "".
        int i = filename.lastIndexOf('.');
        if (i >= 0) {
            ext = filename.substring(i + 1);
        }
        return ext;
    }

    public static File[] listFilesByExtension(String folder, String ext) {
        File dir = new File(folder);
        // A null or empty ext lists every entry; dots are stripped, so ".txt" and "txt" build the
        // same filter; listFiles returns null when folder is not a readable directory.
        return dir.listFiles(StringUtil.isEmptyOrNull(ext) ? null : new ExtensionFileFilter(ext.replace(".", "")));
    }

    /**
     * @param path file
     * @return number of lines
     * @throws IOException
     */
    public static int countLines(String path) throws IOException {
        try (LineNumberReader lnr = new LineNumberReader(new FileReader(new File(path)))) {
            // Skipping to the end makes the reader count every line terminator, so "a\nb" with no
            // final newline gives 1.
            lnr.skip(Long.MAX_VALUE);
            return lnr.getLineNumber();
        }
    }

    public static String readFirstLine(String path) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            // Returns null for an empty file.
            return in.readLine();
        }
    }

    public static void appendText(String path, String text) throws IOException {
        // The true flag opens the file for appending; text is encoded with the platform default
        // charset.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)))) {
            out.write(text);
        }
    }

    public static boolean isEmptyDirectory(String path) {
        boolean ret = false;
        File f = new File(path);
        if (StringUtil.isNotEmpty(path) && f.isDirectory()) {
            // True only for an existing directory with no entries; files, missing paths and empty
            // strings give false.
            ret = f.list().length == 0;
        }

        return ret;
    }
    
    @Deprecated
    public static String insertUnderscores(String t) {
        if(t != null) {
            // The empty regex matches at every position, so "ab" becomes "_a_b_"; trim does not
            // remove underscores.
            t = t.replaceAll("", "_").trim();
        }
        return t;
    }

    public static String trimExtension(final String path) {
        String p = path;
        if(path != null ) {
            int i = path.lastIndexOf(".");
            // Strips only when the last dot is fourth from the end, i.e. a three-letter extension:
            // "photo.jpg" gives "photo", while "photo.jpeg" and "notes.md" are unchanged.
            if(i == path.length() - 4) {
                p = path.substring(0, i);
            }
        }
        return p;
    }

    public static boolean deleteFile(String path) {
        boolean ret = false;
        
        // Only regular files are deleted; directories and missing paths give false.
        if (isFile(path)) {
            ret = new File(path).delete();
        }

        return ret;
    }

    public static long getLastModified(String path) {
        long ret = 0;

        // 0 is returned for missing paths and directories.
        if (isFile(path)) {
            ret = new File(path).lastModified();
        }

        return ret;
    }

    public static String getCanonicalPathOrAbsolute(String path) {
        // A null path is treated as "", which resolves to the current working directory.
        String json = "";
        if (path != null) {
            json = path;
        }

        try {
            json = new File(json).getCanonicalPath();
        } catch (IOException e) {
            LoggerAppli.log(e);
            // use absolute path, even if incorrect
            json = new File(json).getAbsolutePath();
        }

        return json;
    }

    public static boolean isCanonicalPath(String p) throws IOException {
        boolean ret;

        // Throws if getCanonicalPath fails; a relative path never matches, because the canonical
        // form is absolute.
        if (new File(p).isDirectory() && p.endsWith(File.separator)) {
            // handle path separator on folder like C:\\, because canoncial mean - no separator at end
            ret = (new File(p).getCanonicalPath() + File.separator).equals(p);
        } else {
            ret = new File(p).getCanonicalPath().equals(p);
        }

        return ret;
    }

    /**
     * make given path secure : check symbolic link or ../.. dirs.
     */
    public static String joinPathSecure(final String baseDirStr, final String p) throws IOException {
        // A base shorter than two characters, such as "" or "/", is rejected before joining.
        if (baseDirStr == null || baseDirStr.length() < 2) {
            throw new IOException("concatPathSecureSymbolicLink base dir is empty or length < 2");
        }

        // The join has ".." and symbolic links resolved; Path.startsWith then compares whole name
        // elements, so "/data/app2" does not count as inside "/data/app".
        String cp = joinCanonicalPath(baseDirStr, p);

        // the joined path must stay inside the base directory
        if (!new File(cp).getCanonicalFile().toPath().startsWith(new File(baseDirStr).getCanonicalFile().toPath())) {
            // For example base "/data" with p "../etc/x" becomes "/etc/x" and lands here.
            throw new IOException("concatPathSecure " + p);
        }

        return cp;
    }

    public static Object resolvePath(String baseDir, String f) {
        // resolve all non absolute apth to base,
        if (StringUtil.isEmptyOrNull(baseDir)) {
            // An empty base becomes null, which later makes joinPathSecure throw.
            baseDir = null;
        }

        if (f == null) {
            f = "";
        } else {
            // Backslashes become the platform separator, so Windows-style relative names also work
            // on other systems.
            f = f.replace('\\', File.separatorChar);
        }

        // folder может быть абсолютным
        if (new File(f).isAbsolute()) {
            // Absolute paths are returned unchanged, without any containment check.
            return f;
        }

        try {
            // With a null base this throws at once, and the catch resolves f against the working
            // directory, because new File(null, f) behaves like new File(f).
            f = FileUtils.joinPathSecure(baseDir, f);
        } catch (IOException e) {
            LoggerAppli.log(e);
            // a path that leaves the base directory keeps only its file name, inside that directory
            f = new File(baseDir, baseDir == null ? f : new File(f).getName()).getAbsolutePath();
        }

        return f;
    }

    private static String joinCanonicalPath(final String baseDirStr, final String p) {
        String baseDir = baseDirStr;
        if (StringUtil.isEmptyOrNull(baseDir)) {
            baseDir = null;
        }

        String ret = "";
        String adjp;

        if (p == null) {
            adjp = "";
        } else {
            adjp = p.replace('\\', File.separatorChar);
        }

        try {
            // A null baseDir makes new File(null, adjp) behave like new File(adjp), so p is
            // resolved against the working directory.
            ret = new File(baseDir, adjp).getCanonicalPath();
        } catch (IOException e) {
            LoggerAppli.log(e);
            // use absolute path, even if incorrect
            ret = new File(baseDir, adjp).getAbsolutePath();
        }

        return ret;
    }

    /**
     * @return extracted base file name (everything that comes after last `/' or `\')
     */
    public static String getBaseName(String p) {
        String ret = "";
        if (!StringUtil.isEmptyOrNull(p)) {
            // A backslash is searched only when there is no '/', so "a\\b/c" gives "c" but
            // "a/b\\c" gives "b\\c".
            int posSlash = p.lastIndexOf("/");

            if (posSlash == -1) {
                posSlash = p.lastIndexOf("\\");
            }
            if (posSlash != -1) {
                ret = p.substring(posSlash + 1);
            } else {
                ret = p;
            }
        }

        return ret;
    }

    public static String readFileText(String path) throws IOException {
        StringBuilder sb = new StringBuilder(1024);

        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            char[] chars = new char[1024];
            int count = 0;

            // Reads in 1024-character chunks with the platform default charset, keeping line
            // breaks as they are in the file.
            while ((count = br.read(chars)) > -1) {
                sb.append(String.valueOf(chars, 0, count));
            }
        }

        return sb.toString();
    }

    /**
     * create path and all necessary parent directories
     *
     */
    public static boolean makeDirectories(String path) {
        boolean ret = true;

        // A null or empty path, or an existing directory, returns true without doing anything;
        // otherwise the result is mkdirs, which is false when a file already sits at the path.
        if (!StringUtil.isEmptyOrNull(path) && !isDirectory2(path)) {
            ret = new File(path).mkdirs();
        }

        return ret;
    }

    public static void deleteEmptyDirectory(String path) {
        File dir = new File(path);
        // Only a directory with no entries is removed; the result of delete is ignored.
        if (dir.isDirectory() && isEmptyDirectory(path)) {
            dir.delete();
        }
    }

    public static String getParentDirectory(String p) {
        String q = null;
        if (p != null) {

            File f = new File(p);
            String abs = f.getAbsolutePath();
            boolean noTrailingSlash = false;

            // A one-character path such as "/" keeps noTrailingSlash false and is returned as it
            // is.
            if (p.length() > 1) {
                noTrailingSlash = p.charAt(p.length() - 1) != '/';
            }

            // For a non-directory path with no trailing slash or backslash, the absolute path is
            // cut after its last separator, so "docs/a.txt" gives "<cwd>/docs/"; otherwise p
            // itself is kept, so an existing directory "docs" gives "docs/", still relative.
            if (!f.isDirectory() && noTrailingSlash && p.charAt(p.length() - 1) != '\\') {
                int k = abs.lastIndexOf(File.separatorChar);
                if (k >= 0) {
                    q = abs.substring(0, k + 1);
                }
            } else {
                q = p;
            }

            // Ensures the result ends with the platform separator.
            if (q.length() > 0 && q.charAt(q.length() - 1) != File.separatorChar) {
                q += File.separatorChar;
            }
        }

        return q;
    }

    public static String getTempDirectory() {
        String ret = System.getProperty("java.io.tmpdir");
        // java.io.tmpdir may lack a trailing separator, and callers append file names directly, as
        // createTempFileName does.
        if (!ret.endsWith(File.separator)) {
            ret += File.separator;
        }

        return ret;
    }
    /**
     * Filled on the first getDocumentsDirectory call and returned as is afterwards.
     */
    private static String documentsDirectory = null;

    public static String getDocumentsDirectory() {
        if (documentsDirectory == null) {
            // Windows uses the Swing FileSystemView default directory; other systems assume a
            // "Documents" folder under the home folder.
            if (DesktopUtil.getOs() == OsType.Windows) {
                documentsDirectory = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
            } else {
                documentsDirectory = System.getProperty("user.home") + File.separator + "Documents";
            }
            if (!documentsDirectory.endsWith(File.separator)) {
                documentsDirectory += File.separator;
            }
        }

        return documentsDirectory;
    }

    /**
     * Per-user application data folder of the current OS, ending with a separator, or null if unknown.
     */
    public static String getAppDataDirectory() {
        String dataFolderParent = null;
        if (null != DesktopUtil.getOs()) {
            switch (DesktopUtil.getOs()) {
                case Linux:
                    dataFolderParent = System.getProperty("user.home") + File.separator;
                    break;
                case Mac:
                    dataFolderParent = System.getProperty("user.home") + File.separator + "Library" + File.separator;
                    break;
                case Windows:
                    try {
                        // try the APPDATA environment variable first
                        dataFolderParent = System.getenv("APPDATA");

                    } catch (SecurityException e) {
                        dataFolderParent = null;
                    }
                    if (dataFolderParent == null) {
                        // When APPDATA is unset or unreadable, the folder is built from user.home
                        // by Windows version; other versions keep the bare home folder.
                        dataFolderParent = System.getProperty("user.home"); // no trailing separator
                        WindowsVersion winVersion = DesktopUtil.getWindowsVersion();
                        if ((winVersion == WindowsVersion.WindowsXP) || (winVersion == WindowsVersion.Windows2K)) {
                            dataFolderParent += File.separator + "Application Data";
                        } else if ((winVersion == WindowsVersion.WindowsVista) || (winVersion == WindowsVersion.Windows7)) {
                            dataFolderParent += File.separator + "AppData\\Roaming";
                        }

                    }
                    break;
                default:
                    break;
            }
        }

        // Every non-null result gains a trailing separator, so Linux returns the home folder
        // itself, such as "/home/x/".
        if ((dataFolderParent != null) && (!dataFolderParent.endsWith(File.separator))) {
            dataFolderParent += File.separator;
        }

        return dataFolderParent;
    }

    public static void deleteFiles(ArrayList al) {
        if (al != null) {
            Iterator it = al.iterator();
            while (it.hasNext()) {
                // Each element must be a String or a ClassCastException is thrown; deleteFile
                // skips entries that are not regular files.
                deleteFile((String) it.next());
            }
        }
    }

    public static void deleteFiles(File[] al) {
        if (al != null) {
            for (File a : al) {
                // Deletes directly with no checks and ignores failures; File.delete does not
                // remove non-empty directories.
                a.delete();
            }
        }
    }
    

    public static boolean isFile(String p) {
        boolean ret;

        if (StringUtil.isNotEmpty(p)) {
            File f = new File(p);
            ret = f.exists() && f.isFile();
        } else {
            ret = false;
        }

        return ret;
    }

    public static boolean isDirectory2(String p) {
        boolean ret = false;

        if (StringUtil.isNotEmpty(p)) {
            File f = new File(p);
            ret = f.exists() && f.isDirectory();
        }

        return ret;
    }

    public static boolean copyFile(String src, String dest) throws IOException {
        boolean ret = false;

        // Equal path strings return true without copying, so the source is never opened for output
        // and truncated.
        if (!src.equals(dest)) {
            InputStream in = new FileInputStream(new File(src));
            // dest is created, or truncated if it exists, before any byte is copied.
            OutputStream out = new FileOutputStream(new File(dest));

            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[32768];
                int len;
                // read returns -1 at the end; a zero-length read waits 100 ms before trying again.
                while ((len = in.read(buf, 0, buf.length)) >= 0) {
                    if (len == 0) {
                        try {
                            // wait to prevent 100% CPU Usage
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            LoggerAppli.log(e);
                            // An interrupt during the wait returns false and leaves the partly
                            // written dest in place.
                            return ret;
                        }
                    } else {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                }
                ret = true;

            } finally {
                // Close failures are swallowed, so an exception from the copy loop is the one that
                // propagates.
                try {
                    in.close();
                } catch (IOException e) {
                }
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

        } else {
            ret = true;
        }

        return ret;
    }

    public static String readTextFile(String p, Encodage encoding) throws IOException {
        BufferedReader br;

        if (encoding != null) {
            StringBuilder sb = new StringBuilder(1024);

            // Encoding code 1 is read as UTF-8 through BomDetectingReader; any other encoding uses
            // its own charset.
            if (encoding.getCode() == 1) {
                // specific processing: read as UTF-8 through the BOM aware reader
                FileInputStream fis = new FileInputStream(p);

                br = new BufferedReader(new BomDetectingReader(fis, "UTF-8"));
            } else {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(p), encoding.getCharset()));
            }

            char[] chars = new char[1024];
            int count = 0;

            while ((count = br.read(chars)) > -1) {
                sb.append(chars, 0, count);
            }

            br.close();

            return sb.toString();
        } else {
            // A null encoding falls back to reading with the platform default charset.
            return FileUtils.readFileText(p);
        }
    }

    public static void writeText(String path, String text) throws IOException {
        // Overwrites the file and uses the platform default charset.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)))) {
            out.write(text);
        }
    }

    public static void writeTextAutoEncoding(String path, String text) throws IOException {
        // The charset is chosen from the text itself; if detection gives null,
        // writeTextWithEncoding uses the default charset.
        Encodage enc = Encodage.detect(text);

        writeTextWithEncoding(path, text, enc);
    }

    public static void writeTextWithEncoding(String path, String text, Encodage encoding) throws IOException {
        if (encoding == null) {
            writeText(path, text);
        } else {
            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), encoding.getCharset()))) {
                out.write(text);
            }
        }
    }

    public static String createTempFileName() {
        String name = getTempDirectory() + "FileTmp" + UUID.randomUUID();

        // Draws a new UUID name up to 100 more times while a file with that name exists; only the
        // name is returned and no file is created.
        for (int i = 0; isFile(name) && i < 100; i++) {
            name = getTempDirectory() + "FileTmp" + UUID.randomUUID();
        }

        return name;
    }

    /**
     * Convert given path to URI. Replace space in path. Protocol Scheme shoud be added. file://D:/File/Home/Test Folder/MyImage.png
     */
    public static URI toUri(String filePath) {
        URI uri = null;
        String p = filePath.trim();

        // Strings starting with "http" or a backslash are treated as URLs; only spaces are escaped
        // as %20, and a parse failure is logged and gives null.
        if ((p.indexOf("http") == 0) || (p.indexOf("\\") == 0)) {
            if (p.indexOf("\\") == 0) {
                //if url is unc path : add protocol scheme
                p = "file://" + p;
            }
            String fixed = p.replaceAll(" ", "%20");
            try {
                URL url = new URL(fixed);
                 uri = url.toURI();
            } catch (MalformedURLException |URISyntaxException ex) {
                LoggerAppli.log(ex);
            }

        } else {
            // file
            uri = (new File(p)).toURI();
        }

        // In the file branch, File.toURI produces an absolute file: URI and encodes spaces itself.
        return uri;
    }

    public static long getFileLength(String archive) {
        long ret = 0;

        // 0 for missing paths and directories.
        if (isFile(archive)) {
            ret = new File(archive).length();
        }

        return ret;
    }
}
