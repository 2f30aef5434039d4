package com.obraria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obraria.player.ParagonPlayer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/** Starts the stand-in server with the plugin for each test and feeds it console lines. */
abstract class PluginTest {

    @TempDir Path dir;
    Server server;

    @BeforeEach
    void start() { server = Server.startForTest(dir); }

    @AfterEach
    void stop() { server.stop(); }

    /** Runs the lines and returns what the server printed meanwhile, one line each. */
    String run(String... lines) {
        int from = server.output().size();
        server.run(lines);
        List<String> out = server.output();
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Joins an op "Admin" who gets alerts and the given survival players, and waits out their join grace. */
    String joinPastGrace(String... names) {
        run("join Admin", "op Admin");
        for (String name : names) run("join " + name);
        return run("wait 3500");
    }

    ParagonPlayer pp(String name) {
        return ParagonPlugin.getInstance().getPlayerDataManager().getParagonPlayer(Bukkit.getPlayerExact(name));
    }

    int vl(String name, String check) { return pp(name).getViolations().getOrDefault(check, 0); }

    /** The lines repeated n times. */
    static String[] times(int n, String... lines) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) Collections.addAll(out, lines);
        return out.toArray(new String[0]);
    }

    /**
     * Asserts Steve got VL for the check and, for each info (the start of a sub-check's info), a flag record of the
     * check with that info and its alert "failed display (vl/max) [ping] info..." to Admin and in the console log.
     */
    void assertFlag(String out, String check, String display, String... infos) {
        assertTrue(vl("Steve", check) > 0, check + "\n" + out);
        for (String info : infos) {
            assertTrue(pp("Steve").getRecentFlags(60_000).stream().anyMatch(r -> r.check().equals(check) && r.info().startsWith(info)),
                    "record " + check + " " + info + "\n" + out);
            for (String to : new String[] {"[to Admin] ", "[INFO] [ObraRia] "})
                assertTrue(out.lines().anyMatch(l -> l.startsWith(to + "PARAGON Steve failed " + display + " (") && l.contains("] " + info)),
                        to + display + " " + info + "\n" + out);
        }
    }
}
