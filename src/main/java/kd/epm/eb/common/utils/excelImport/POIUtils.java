package kd.epm.eb.common.utils.excelImport;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers around POI files and streams.
 */
public class POIUtils {

    /**
     * Closes the stream, if any, and ignores a failure to close.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
                // nothing is left to release
            }
        }
    }
}
