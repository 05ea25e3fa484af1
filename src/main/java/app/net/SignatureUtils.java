package app.net;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel id that packaging writes into the installed APK's signing block, as one
 * ID-value pair under CHANNEL_ID.
 */
public class SignatureUtils {
    public static final int CHANNEL_ID = 0x71777777;

    /**
     * The channel id, or null when the APK has no signing block or no such pair.
     */
    public static String getSignChannel(Context context) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // The end of central directory record (no comment) gives the central directory offset.
            ByteBuffer eocd = read(apk, apk.length() - 22, 22);
            if (eocd.getInt(0) != 0x06054b50) return null;
            long cdOffset = eocd.getInt(16) & 0xFFFFFFFFL;
            // The signing block ends right before it: size (8), magic (16).
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) return null;
            long size = footer.getLong(0);
            ByteBuffer pairs = read(apk, cdOffset - size, (int) size - 24);
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                int next = (int) (pairs.position() + length - 4);
                if (id == CHANNEL_ID) {
                    return new String(pairs.array(), pairs.position(), (int) length - 4, StandardCharsets.UTF_8);
                }
                pairs.position(next);
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
