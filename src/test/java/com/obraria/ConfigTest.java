/*
 * Edits the plugin's config.yml on disk for other tests, and checks that a reload picks up an
 * edited message and falls back to the bundled text for a deleted key.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class ConfigTest extends PluginTest {

    /** Sets a dotted path in plugins/ObraRia/config.yml on disk (as an owner would edit it); `paragon reload` reads it. */
    @SuppressWarnings("unchecked")
    static void set(Path dir, String path, Object value) {
        try {
            Path f = dir.resolve("plugins/ObraRia/config.yml");
            // SnakeYAML loads the whole file into maps and dumps it back, so comments and layout
            // in the file are not kept.
            Map<String, Object> root = new Yaml().load(Files.readString(f)), m = root;
            String[] keys = path.split("\\.");
            // Missing parents are created, so "checks.badpackets.vl-decay" ends up as root, then
            // checks, then badpackets, then vl-decay. A parent that holds a non-map value fails
            // this cast.
            for (int i = 0; i < keys.length - 1; i++) m = (Map<String, Object>) m.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
            m.put(keys[keys.length - 1], value);
            Files.writeString(f, new Yaml().dump(root));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void reloadShowsEditedMessageAndDeletedKeyFallsBackToBundledText() throws IOException {
        run("join Steve");
        Path f = dir.resolve("plugins/ObraRia/messages.yml");
        String text = Files.readString(f);
        assertTrue(text.contains("no-permission:") && text.contains("reloaded:"), text);
        Files.writeString(f, text.replace("&aConfiguration reloaded.", "&aSettings read again from disk.")
                .replaceAll("(?m)^no-permission:.*\\n", ""));
        String out = run("paragon reload", "as Steve chat /paragon info Steve");
        assertTrue(out.contains("[to console] PARAGON Settings read again from disk."), out);
        assertTrue(out.contains("[to Steve] PARAGON You do not have permission."), out);
    }
}
