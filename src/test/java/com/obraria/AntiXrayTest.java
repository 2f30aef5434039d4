package com.obraria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The ray-trace anti-xray: what a player is sent for an ore he cannot see, and /paragon xray. */
class AntiXrayTest extends PluginTest {

    @Test
    void oreBehindStoneIsSentAsStoneUntilDugThrough() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/paper-world-defaults.yml"), "anticheat:\n  anti-xray:\n    enabled: true\n    engine-mode: 1\n");
        run("setblock 0 61 0 DIAMOND_ORE", "setblock 0 60 0 AIR", "join Steve", "give Steve IRON_PICKAXE");
        joinPastGrace();
        assertTrue(String.join("\n", server.output()).contains("[block Steve] 0 61 0 STONE"));

        String out = run("as Admin chat /paragon xray");
        assertTrue(out.contains("[to Admin] PARAGON Pipeline: RAYTRACE enabled: true"), out);
        assertTrue(out.contains("[to Admin] PARAGON Paper anti-xray: engine-mode 1 (paper-world-defaults.yml) (good)"), out);
        assertTrue(out.matches("(?s).*Indexed sections: [1-9]\\d* concealed for you: 1.*"), out);

        // Steve digs straight down; the ore shows once the last stone above it is gone.
        out = run("as Steve dig start 0 63 0", "wait 450", "as Steve break 0 63 0", "wait 100");
        assertFalse(out.contains("0 61 0 DIAMOND_ORE"), out);
        out = run("as Steve dig start 0 62 0", "wait 450", "as Steve break 0 62 0", "wait 100");
        assertTrue(out.contains("[block Steve] 0 61 0 DIAMOND_ORE"), out);
        // Placing the stone back hides it again.
        out = run("as Steve place 0 62 0 STONE 0 61 0", "wait 100");
        assertTrue(out.contains("[block Steve] 0 61 0 STONE"), out);
    }

    @Test
    void oresOfAPrunedChunkAreHiddenAgainWhenAPlayerComesBack() {
        run("setblock 0 61 0 DIAMOND_ORE", "setblock 0 60 0 AIR", "join Steve", "wait 1000", "as Steve quit");
        // The sweep's periodic prune with nobody online drops every chunk.
        ParagonPlugin.getInstance().getAntiXray().getConcealManager().getOreIndex().pruneFar(Map.of(), 128);
        String out = run("join Alex", "wait 1000");
        assertTrue(out.contains("[block Alex] 0 61 0 STONE"), out);
    }
}
