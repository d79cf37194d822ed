// Stand-in for SVGAPlayer's parser: it reads its input whole and tells an SVGA file (a ZIP archive
// holding movie.spec or movie.binary, or a zlib-deflated stream) from anything else. It decodes no
// frames, the renderer not being rebuilt; results are given at once, on the calling thread.
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static final class Companion {
        private static final SVGAParser shared = new SVGAParser();

        public static SVGAParser shareParser() {
            return shared;
        }
    }

    /**
     * The context is ignored here, while the library's parser keeps it to read assets and reach
     * its cache.
     */
    public void init(Context context) {
    }

    /**
     * Both sizes are ignored here, while the library uses them to scale the images it decodes.
     */
    public void setFrameSize(int width, int height) {
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        try {
            decodeFromInputStream(url.openStream(), url.toString(), callback, true);
        } catch (IOException e) {
            callback.onError();
        }
    }

    /**
     * The cacheKey is ignored, since nothing is cached here, while the library caches parsed
     * movies under it.
     */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream) {
        try {
            byte[] bytes = inputStream.readAllBytes();
            if (closeInputStream) {
                inputStream.close();
            }
            if (isZipMovie(bytes) || isDeflated(bytes)) {
                callback.onComplete(new SVGAVideoEntity());
            } else {
                callback.onError();
            }
        } catch (IOException e) {
            callback.onError();
        }
    }

    private static boolean isZipMovie(byte[] bytes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("movie.spec") || entry.getName().equals("movie.binary")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isDeflated(byte[] bytes) {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        byte[] buffer = new byte[8192];
        long inflated = 0;
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return false;
                }
                inflated += n;
            }
            return inflated > 0;
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.end();
        }
    }
}
