package com.obraria;

import com.obraria.player.ParagonPlayer;

import java.nio.file.Path;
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
}
