/*
 * Asks an ordered list of header parsers, one at a time, for an image's orientation or format, and
 * returns the first answer that is not the "unknown" value (-1 or ImageType.UNKNOWN). The stream
 * variants mark the stream once and reset it after each parser, so every parser starts reading
 * from the same position. The buffer variant hands the same ByteBuffer to each parser and does no
 * rewinding of its own.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Returns -1 for a null stream, for an empty parser list, or when every parser answers -1.
     * Otherwise the first non -1 value wins, so the order of the list sets priority.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is,
                                     ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        // Rewinding between parsers needs mark/reset, so a stream without mark support is wrapped
        // in a buffered stream that takes its arrays from the pool; the caller's stream is read
        // through the wrapper.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Parsers may read up to 5 MB before the stream is reset for the next one.
        int markLimit = 5242880;
        is.mark(markLimit);
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation;
            try {
                orientation = parser.getOrientation(is, byteArrayPool);
            } finally {
                // The reset sits in finally, so the stream is rewound even when a parser throws.
                // The exception still propagates and the remaining parsers are not tried.
                is.reset();
            }
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same walk as getOrientation, but results are compared against ImageType.UNKNOWN and each
     * parser's getType receives only the stream, not the pool.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers,
                                                           InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        int markLimit = 5242880;
        is.mark(markLimit);
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type;
            try {
                type = parser.getType(is);
            } finally {
                is.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Unlike the stream variants, nothing here marks or restores the buffer between parsers, and a
     * null buffer or an empty list yields UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromBuffer(List<ImageHeaderParser> parsers,
                                                                     ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.getType(buffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
