/*
 * Stores images as files named by a FileNameGenerator and implements the library's disk cache
 * interface. Every lookup, save and removal goes through resolveFile, which uses cacheDir or, when
 * cacheDir is missing and cannot be created, fallbackDir. Both save methods write to a sibling
 * file ending in .tmp. They rename it onto the final name only after a successful write, so the
 * final name only gets a file through that rename. The mutable format field, PNG by default, is
 * used only when saving a Bitmap.
 */
package bitmap.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public abstract class DiskCache implements com.nostra13.universalimageloader.cache.disc.DiskCache {

    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;

    public final FileNameGenerator fileNameGenerator;
    public final File cacheDir;
    public final File fallbackDir;
    public Bitmap.CompressFormat format = DEFAULT_FORMAT;


    /**
     * cacheDir and fileNameGenerator are required and throw IllegalArgumentException when null.
     * fallbackDir may be null, and then resolveFile keeps cacheDir even when it cannot be created.
     */
    public DiskCache(File cacheDir, File fallbackDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.cacheDir = cacheDir;
        this.fallbackDir = fallbackDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    /**
     * Returns the path the image would have whether or not the file exists, so callers must check
     * existence themselves.
     */
    @Override
    public File get(String imageUri) {
        return resolveFile(imageUri);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        File imageFile = resolveFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        // loaded stays false if copyStream throws, so the outer finally deletes the partial temp
        // file before the exception propagates.
        boolean loaded = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), 32 * 1024);
            try {
                // The boolean from copyStream decides success, and a false result is handled like
                // a failure: the temp file is deleted.
                loaded = IoUtils.copyStream(imageStream, os, listener, 32 * 1024);
            } finally {
                // Close errors are swallowed so they do not replace the copy result or an
                // exception already in flight.
                try {
                    os.close();
                } catch (Exception e) { /* do nothing */ }
            }
        } finally {
            // A failed rename turns success into failure, and the temp file is then removed so
            // .tmp leftovers do not pile up.
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    /** Writes the bitmap in this cache's format, through a temporary file as above. */
    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        File imageFile = resolveFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean saved;
        // try-with-resources flushes and closes the stream before the rename below. Quality 100
        // matters only for lossy formats, because PNG ignores it.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), 32 * 1024)) {
            saved = bitmap.compress(format, 100, os);
        }
        // Because of the short-circuit, a failed compress never attempts the rename; either
        // failure deletes the temp file and returns false.
        if (!saved || !tmpFile.renameTo(imageFile)) {
            tmpFile.delete();
            return false;
        }
        return true;
    }

    @Override
    public boolean remove(String imageUri) {
        // Returns false when the file did not exist or could not be deleted. resolveFile may
        // create the directory as a side effect.
        return resolveFile(imageUri).delete();
    }

    /**
     * Nothing to release, because no stream or handle is held between calls.
     */
    @Override
    public void close() {
    }

    @Override
    public void clear() {
        // listFiles returns null when cacheDir is missing or unreadable, and that case is treated
        // as empty. Only direct children of cacheDir are deleted, and fallbackDir is not cleared.
        File[] files = cacheDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }


    /**
     * The file name comes from the name generator. The directory is checked and created on every
     * call, and a null imageUri throws NullPointerException.
     */
    public File resolveFile(String imageUri) {
        Objects.requireNonNull(fileNameGenerator);
        String fileName = fileNameGenerator.generate(imageUri);
        // Example: if cacheDir does not exist and mkdirs fails, a fallbackDir that exists or can
        // be made is used instead. If that also fails, the path under the uncreated cacheDir is
        // returned anyway.
        File dir = cacheDir;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
                dir = fallbackDir;
            }
        }
        return new File(dir, fileName);
    }

}
