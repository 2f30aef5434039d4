package com.obraria.client;

import java.nio.charset.StandardCharsets;

/**
 * Pure-Java VarInt helpers for plugin-message decoding.
 *
 * Used to decode the minecraft:brand payload (String with a VarInt
 * length prefix, as in the Minecraft wire format).
 */
public final class BrandUtil {

    private BrandUtil() {}

    /**
     * Decode a minecraft:brand payload into a Java String.
     *
     * Wire format: [VarInt length][UTF-8 bytes].
     */
    public static String decodeBrand(byte[] data) {
        if (data == null || data.length == 0) return "";
        try {
            int[] pos = new int[]{0};
            int length = readVarInt(data, pos);
            // A negative length comes from a five-byte VarInt with the top bits set. The fallback
            // decodes the whole array, prefix bytes included, and trims it.
            if (length < 0 || pos[0] + length > data.length) {
                // Malformed payload — fall back to raw decode so we never
                // silently lose the signal.
                return new String(data, StandardCharsets.UTF_8).trim();
            }
            return new String(data, pos[0], length, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            try {
                return new String(data, StandardCharsets.UTF_8).trim();
            } catch (Exception ignored) {
                return "";
            }
        }
    }

    /**
     * Read a Minecraft LEB128-style VarInt from a byte[] starting at pos[0],
     * advancing pos[0] past the varint.
     */
    private static int readVarInt(byte[] data, int[] pos) {
        int value = 0;
        int shift = 0;
        // Stops after five bytes (shift 0 to 28), the most a 32-bit VarInt uses. Example: bytes
        // 0xAC 0x02 give 0x2C + (2 << 7) = 300.
        while (pos[0] < data.length && shift < 35) {
            byte b = data[pos[0]++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            shift += 7;
        }
        // Running out of bytes or a fifth byte that still has its continuation bit set ends up
        // here, and decodeBrand then uses its raw-decode fallback.
        throw new IllegalArgumentException("Bad VarInt");
    }
}
