package bitmap.cache;

import java.io.File;

import io.stream.FileNameGenerator;

/**
 * Concrete DiskCache that adds no behaviour of its own.
 */
public class DefaultDiskCache extends DiskCache {

    public DefaultDiskCache(File cacheDir, File fallbackDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, fallbackDir, fileNameGenerator);
    }
}
