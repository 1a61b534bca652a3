// Stand-in for the platform's cache factory: its temporary file cache writes under the system temp folder.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCache();
    }

    public static class TempFileCache {

        /**
         * Saves the stream as a file of the given name and returns its URL. The stand-in keeps the
         * file beyond the timeout (in seconds).
         */
        public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
            Path file = Files.createTempDirectory("tempfile").resolve(name);
            Files.copy(in, file);
            return file.toUri().toString();
        }
    }
}
