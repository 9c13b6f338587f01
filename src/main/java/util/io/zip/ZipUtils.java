/*
 * Packs every file under a directory into a zip archive, naming entries by their path relative to
 * that directory, and extracts an archive back into a directory tree. zip walks the tree
 * recursively through addFiles. Both directions move bytes through the shared copy helper with an
 * 8 KB buffer. If the archive being written lies inside the source tree, it is skipped, so zipping
 * a folder into itself does not read its own growing output.
 */
package util.io.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file and unpacks one into a folder.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /** Writes every file below srcDir into zipFile, named by its path relative to srcDir. */
    public static void zip(File srcDir, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // An empty prefix gives top-level files bare entry names.
            addFiles(srcDir, "", zipFile, out);
        }
    }

    /** Extracts zipFile into dstDir. */
    public static void unzip(File zipFile, File dstDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dstDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // An entry may arrive without a directory entry before it, so the parent
                    // folders are created before the file is opened.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                }
            }
        }
    }

    private static void addFiles(File dir, String prefix, File zipFile, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read; such a folder adds
        // nothing instead of failing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Each subfolder extends the prefix with a slash, e.g. c.txt inside a/b becomes
                // entry a/b/c.txt.
                addFiles(file, prefix + file.getName() + "/", zipFile, out);
            } else if (!file.equals(zipFile)) {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                // closeEntry finishes this entry's data before the next putNextEntry.
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read.
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
