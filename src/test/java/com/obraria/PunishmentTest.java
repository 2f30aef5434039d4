/*
 * Exercises the punishment path: config keys are written into the data folder and take effect on
 * "paragon reload", and a pitch of 95 serves as a repeatable flag worth 8 rotation VL. The first
 * test covers kick counting and escalation to a ban once the stored kicks reach the configured
 * maximum. It also checks that the count survives a restart in the SQLite file and that reset and
 * unban commands clear it. The second test shows join immunity, the punishments switch,
 * alerts-only, the cooldown and VL decay each holding a punishment back.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import standin.Server;

class PunishmentTest extends PluginTest {

    static String flag(String name) { return "as " + name + " moverot 0.5 64 0.5 0 95 ground"; } // rotation 8 VL

    /**
     * Zero immunity and zero cooldown let the first flag at or past kickVl punish at once, and a
     * maximum of one kick turns the next punishment after a stored kick into a ban; badpackets is
     * disabled so that only rotation gains VL.
     */
    void punishAtOnce(int kickVl, int banVl) {
        ConfigTest.set(dir, "punishments.join-immunity-seconds", 0);
        ConfigTest.set(dir, "punishments.cooldown-ms", 0);
        ConfigTest.set(dir, "punishments.max-kicks-before-ban", 1);
        ConfigTest.set(dir, "checks.badpackets.enabled", false);
        ConfigTest.set(dir, "checks.rotation.kick-vl", kickVl);
        ConfigTest.set(dir, "checks.rotation.ban-vl", banVl);
        run("paragon reload");
    }

    int kicks(String name) {
        // Reads the stored count by UUID string rather than from online state, so it also works
        // while the player is offline after a kick.
        return ParagonPlugin.getInstance().getStorageManager().getKicks(Bukkit.getOfflinePlayer(name).getUniqueId().toString());
    }

    @Test
    void kickCountEscalatesToBanSurvivesRestartAndResets() throws Exception {
        // One flag's 8 VL meets the kick threshold, while 100 is out of reach within the test.
        punishAtOnce(8, 100);
        joinPastGrace("Steve", "Alex");
        String out = run(flag("Steve"), flag("Alex"), "wait 300");
        assertTrue(out.contains("[kick Steve] PARAGON Kicked for rotation (8/100). Appeal: Set DiscordLink from config!"), out);
        assertTrue(out.contains("[to Admin] PARAGON Steve was punished (kick) for rotation"), out);
        assertTrue(out.contains("[kick Alex] PARAGON Kicked for rotation"), out);
        assertEquals(1, kicks("Steve"));
        // Alex rejoins after his kick, and the reset clears his stored kick count.
        out = run("join Alex", "paragon reset Alex");
        assertTrue(out.contains("[to console] PARAGON Violations of Alex were reset."), out);
        assertEquals(0, kicks("Alex"));

        server.stop();
        // The restart reuses the same folder, so the config and the database carry over.
        server = Server.startForTest(dir);
        joinPastGrace("Steve", "Alex");
        assertEquals(1, kicks("Steve"), "the kick count outlives a restart");
        // Steve's single stored kick meets max-kicks-before-ban, so his next punishment is a ban;
        // Alex, whose count was reset to zero, is kicked again.
        out = run(flag("Steve"), flag("Alex"), "wait 300");
        assertTrue(out.contains("[dispatch] ban Steve Paragon: rotation"), out);
        assertTrue(out.contains("[to Admin] PARAGON Steve was punished (ban) for rotation"), out);
        assertTrue(out.contains("[kick Alex] PARAGON Kicked for rotation"), out);
        // After the unban Steve can rejoin without a kick, and his stored kick count is cleared.
        out = run("paragon unban Steve", "join Steve");
        assertTrue(out.contains("[dispatch] unban Steve"), out);
        assertFalse(out.contains("[kick Steve]"), out);
        assertEquals(0, kicks("Steve"));

        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/ObraRia/paragon.db"));
             ResultSet rs = c.createStatement().executeQuery("SELECT name, type, check_name FROM punishments ORDER BY id")) {
            while (rs.next()) rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
            try (ResultSet f = c.createStatement().executeQuery("SELECT COUNT(*) FROM flags WHERE check_name = 'rotation'")) {
                // Four rotation flags are counted: one each for Steve and Alex before the restart
                // and one each after it.
                assertEquals(4, f.getInt(1));
            }
        }
        // Ordered by id, the rows follow the sequence of punishments across both server runs.
        assertEquals(List.of("Steve KICK rotation", "Alex KICK rotation", "Steve BAN rotation", "Alex KICK rotation"), rows);
    }

    @Test
    void immunityCooldownSwitchesAndDecayHoldPunishmentsBack() {
        // With the ban command swapped for an info command, a dispatch shows up in the output
        // while Steve stays online.
        ConfigTest.set(dir, "punishments.ban-command", "paragon info %player%"); // a ban that leaves Steve online
        ConfigTest.set(dir, "checks.rotation.ban-vl", 8);
        ConfigTest.set(dir, "checks.rotation.vl-decay", 3);
        ConfigTest.set(dir, "checks.badpackets.enabled", false);
        run("paragon reload");
        joinPastGrace("Steve");
        String out = run(flag("Steve"), "wait 100");
        assertTrue(out.contains("Steve failed Rotation (8/8)"), out);
        // The flag reaches the ban VL of 8 at once, so only the immunity can explain the missing
        // dispatch.
        assertFalse(out.contains("[dispatch]"), "join immunity (20 s) holds the ban back\n" + out);
        run("wait 1100");
        int vl = vl("Steve", "rotation");
        // Starting from 8, either one or two decay steps of 3 run during the 1.1 s depending on
        // timing, leaving 5 or 2.
        assertTrue(vl == 5 || vl == 2, "decays 3 a second: " + vl);

        ConfigTest.set(dir, "punishments.join-immunity-seconds", 0);
        ConfigTest.set(dir, "punishments.enabled", false);
        out = run("paragon reload", flag("Steve"), "wait 100");
        ConfigTest.set(dir, "punishments.enabled", true);
        ConfigTest.set(dir, "checks.rotation.alerts-only", true);
        out += run("paragon reload", flag("Steve"), "wait 100");
        // Neither the punishments switch turned off nor alerts-only may let a dispatch through.
        assertFalse(out.contains("[dispatch]"), out);

        ConfigTest.set(dir, "checks.rotation.alerts-only", false);
        out = run("paragon reload", flag("Steve"), "wait 100", flag("Steve"), "wait 100");
        // With limit -1, split keeps trailing empty parts, so n occurrences give n + 1 parts and
        // subtracting one counts the dispatches.
        assertEquals(1, out.split("\\[dispatch\\] paragon info Steve", -1).length - 1, "the 30 s cooldown holds the second back\n" + out);
        assertTrue(out.contains("[to Admin] PARAGON Steve was punished (ban) for rotation"), out);
        ConfigTest.set(dir, "punishments.cooldown-ms", 0);
        // A zero cooldown lets another ban through right after the earlier one.
        out = run("paragon reload", flag("Steve"), "wait 100");
        assertTrue(out.contains("[dispatch] paragon info Steve"), out);
    }
}
