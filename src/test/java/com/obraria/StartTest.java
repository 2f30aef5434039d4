/*
 * Starts the server without the shared base class, runs an info command for an op player, and
 * stops the server, then checks the startup check count, the command reply, the disable message
 * and that config.yml and messages.yml were written to the plugin folder.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

class StartTest {

    @Test
    void enablesWritesConfigsAndDisablesAtStop(@TempDir Path dir) {
        Server server = Server.startForTest(dir);
        server.run("join Steve", "op Steve", "wait 200", "paragon info Steve");
        // Stopping before reading the output makes sure the disable message is included.
        server.stop();
        String out = String.join("\n", server.output());
        assertTrue(out.contains("Loaded 56 checks."), out);
        assertTrue(out.contains("[to console] PARAGON Info for Steve"), out);
        assertTrue(out.contains("Paragon Anticheat disabled."), out);
        assertTrue(Files.exists(dir.resolve("plugins/ObraRia/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/ObraRia/messages.yml")));
    }
}
