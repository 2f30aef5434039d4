package com.obraria.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Turns {@code &} colour and format codes and {@code &#RRGGBB} hex codes into Adventure text. */
public final class ColorUtil {

    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.builder().character('&').hexColors().build();

    private ColorUtil() {}

    /** Codes become styles; any other text stays as it is. Null reads as empty. */
    public static Component parse(String text) {
        return LEGACY.deserialize(text == null ? "" : text);
    }

    /** The same text, plain, with every code removed (for the console). */
    public static String strip(String text) {
        return PlainTextComponentSerializer.plainText().serialize(parse(text));
    }
}
