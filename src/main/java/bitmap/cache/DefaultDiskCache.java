/*
 * Concrete disk cache that adds nothing to DiskCache; it only passes the two directories and the
 * name generator up to it.
 */
package bitmap.cache;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class DefaultDiskCache extends DiskCache {

    public DefaultDiskCache(File cacheDir, File fallbackDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, fallbackDir, fileNameGenerator);
    }
}
