package base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.catalog.SortComparator;

/**
 * Cover images on disk, one file per URL under the cache folder (ArtworkLoader: "artwork-v1").
 * Callers serialize access by synchronizing on the cache object.
 */
public final class DiskCache {
    /** Past this total the oldest files are removed after a write. */
    public static final long MAX_BYTES = 64L * 1024 * 1024;

    public final File directory;

    public DiskCache(File directory) {
        this.directory = directory;
    }

    /** The file for a URL, named by the SHA-256 of the URL; it may not exist yet. */
    public final File fileFor(String url) {
        // The name is 64 hex characters whatever the URL holds, so any URL gives a valid file name
        // of fixed length.
        return new File(this.directory, hash(url));
    }

    /**
     * Stores the bytes for a URL through a temporary file and a rename, so a reader never sees a
     * half-written file, then trims the folder to MAX_BYTES, newest files kept.
     */
    public final void write(String url, byte[] bytes) {
        // A folder that cannot be created makes the write a no-op. The cover is just fetched again
        // later.
        if (!this.directory.isDirectory() && !this.directory.mkdirs()) {
            return;
        }
        File target = fileFor(url);
        // The temp file sits in the same folder as the target, so the rename never crosses file
        // systems.
        File temp = new File(this.directory, target.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(bytes);
        } catch (IOException e) {
            // A cache that cannot be written only costs a later download.
            temp.delete();
            return;
        }
        // A rename onto an existing file can fail on some file systems. The old file is deleted
        // and the rename is tried once more; if it fails again the bytes are dropped.
        if (!temp.renameTo(target)) {
            target.delete();
            if (!temp.renameTo(target)) {
                temp.delete();
                return;
            }
        }
        trim();
    }

    private void trim() {
        File[] files = this.directory.listFiles();
        if (files == null) {
            return;
        }
        // SortComparator kind 5 orders files newest first.
        Arrays.sort(files, new SortComparator(5));
        long total = 0L;
        for (File file : files) {
            total += file.length();
            // The running total covers files from newest to oldest. With 40, 20 and 10 MB files,
            // the first two (60 MB) stay and the third is deleted. Once the limit is passed, every
            // older file goes too, and a single new file over 64 MB deletes itself.
            if (total > MAX_BYTES) {
                file.delete();
            }
        }
    }

    private static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // & 0xFF stops a negative byte from sign-extending. Two hex digits per byte give
                // 64 characters for SHA-256.
                name.append(String.format("%02x", b & 0xFF));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
