/*
 * Drives the /paragon subcommands, the ParagonAPI and alert delivery through console lines and
 * player chat, matching the exact messages printed. FLAG makes Steve fail rotation and badpackets
 * once, and noDecay pins the VLs so later counts are exact multiples of 8. The first test covers
 * help text, permission and usage replies, exemption, resets, ban, unban and tab completion. The
 * second covers which staff receive alerts and through which channel as plugin.alert-channel
 * changes.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StaffCommandsTest extends PluginTest {

    /** Pitch past 90: rotation and badpackets flag, 8 VL each (the checks run on the next tick). */
    static final String FLAG = "as Steve moverot 0.5 64 0.5 0 95 ground\nwait 100";

    /** Keeps VLs from decaying during the test, so they can be compared exactly. */
    void noDecay() {
        ConfigTest.set(dir, "checks.rotation.vl-decay", 0);
        ConfigTest.set(dir, "checks.badpackets.vl-decay", 0);
        // The decay settings only apply after this reload.
        run("paragon reload");
    }

    @Test
    void paragonSubcommandsAnswerInSentences() {
        joinPastGrace("Steve", "Mod");
        noDecay();
        // Two FLAGs give 16 VL for rotation and 16 for badpackets, 32 in total, as the lines below
        // expect; only Mod is granted paragon.modcheck, so Steve's chat commands are refused.
        String out = run(FLAG, FLAG, "perm Mod paragon.modcheck true",
                "paragon", "paragon help", "paragon alerts", "as Steve chat /paragon alerts", "as Steve chat /paragon info Steve",
                "as Steve chat /paragon modcheck Steve", "as Mod chat /paragon modcheck Steve",
                "paragon vl Steve", "paragon violations Nobody", "paragon info Steve", "paragon client Steve", "paragon xray",
                "paragon debug", "paragon foo", "paragon reload",
                "paragon violations", "paragon info", "paragon client", "paragon modcheck", "paragon ban", "paragon unban",
                "paragon exempt", "paragon reset");
        for (String line : List.of("[to console] PARAGON Paragon 2.0 commands:",
                "[to console] PARAGON /paragon violations <player> - Show a player's current violations",
                "[to console] Players only.", "[to Steve] PARAGON You do not have permission.",
                "[to Mod] PARAGON Mod report for Steve: Unknown (brand: not received)",
                "[to console] PARAGON Violations of Steve:", "[to console] PARAGON rotation 16/40",
                "[to console] PARAGON Player Nobody not found.", "[to console] PARAGON Total VL: 32",
                "[to console] PARAGON Client of Steve: Unknown", "[to console] PARAGON Pipeline: RAYTRACE enabled: true",
                "[to console] PARAGON Debug mode: OFF", "[to console] PARAGON Unknown subcommand.",
                "[to console] PARAGON Configuration reloaded.", "[to console] Usage: /paragon violations <player>",
                "[to console] Usage: /paragon info <player>", "[to console] Usage: /paragon client <player>",
                "[to console] PARAGON Usage: /paragon modcheck <player>", "[to console] Usage: /paragon ban <player>",
                "[to console] PARAGON Usage: /paragon unban <player>", "[to console] Usage: /paragon exempt <player>",
                "[to console] Usage: /paragon reset <player>"))
            assertTrue(out.contains(line), line + "\n" + out);
        // "paragon" and "paragon help" each print the command header once.
        assertEquals(2, out.split("Paragon 2.0 commands:", -1).length - 1, out);
        // Steve's alerts, info and modcheck chat commands are each refused.
        assertEquals(3, out.split("\\[to Steve\\] PARAGON You do not have permission.", -1).length - 1, out);

        // Exemption is toggled on, a flag is attempted, and exemption is toggled off again.
        out += run("paragon exempt Steve", FLAG, "paragon exempt Steve");
        assertTrue(out.contains("[to console] PARAGON Exemption for Steve: ON"), out);
        assertTrue(out.contains("[to console] PARAGON Exemption for Steve: OFF"), out);
        // Still 16 from the two earlier FLAGs, so the flag made while exempt added nothing.
        assertEquals(16, vl("Steve", "rotation"), "an exempt player is not flagged");
        out += run("paragon reset Steve");
        assertTrue(out.contains("[to console] PARAGON Violations of Steve were reset."), out);
        assertEquals(0, vl("Steve", "rotation"));
        // ParagonAPI, called the way another plugin would.
        Player steve = Bukkit.getPlayerExact("Steve");
        ParagonAPI api = ParagonAPI.getInstance();
        // The API returns the very object the data manager holds, not a copy.
        assertSame(pp("Steve"), api.getPlayer(steve).orElseThrow());
        api.setExempt(steve, true);
        assertTrue(api.isExempt(steve));
        run(FLAG);
        assertEquals(0, api.getViolations(steve, "rotation"));
        api.setExempt(steve, false);
        run(FLAG);
        // Exactly one flag's worth of VL once the exemption is lifted.
        assertEquals(8, api.getViolations(steve, "rotation"));
        api.resetViolations(steve);
        assertEquals(0, api.getViolations(steve, "rotation"));

        // The FLAG before the unban leaves VLs for the unban to clear.
        out += run(FLAG, "paragon unban Steve");
        assertTrue(out.contains("[dispatch] unban Steve") && out.contains("[to console] PARAGON Unbanned Steve."), out);
        assertTrue(pp("Steve").getViolations().isEmpty(), "unban clears an online player's VLs");
        out += run("paragon ban Steve");
        assertTrue(out.contains("[dispatch] ban Steve Paragon: Manual Ban"), out);
        assertTrue(out.contains("[kick Steve] Paragon: Manual Ban"), out);
        // DOTALL matching over the whole output fails if any %name% placeholder, & colour code or
        // {prefix} survived formatting.
        assertFalse(out.matches("(?s).*(%[a-z]+%|&[0-9a-fk-or]|\\{prefix}).*"), "placeholder or colour code left:\n" + out);

        // Mod lacks paragon.admin, and still gets what the completer offers.
        out = run("as Admin tab /paragon re", "as Mod tab /paragon info ", "as Admin tab /paragon reload ");
        // Admin's "re" completes to reload and reset, Mod's player argument to the online players
        // Admin and Mod, and an argument after reload to nothing.
        assertEquals(List.of("[tab Admin] reload reset", "[tab Mod] Admin Mod", "[tab Admin]"),
                out.lines().filter(l -> l.startsWith("[tab ")).toList(), out);
    }

    @Test
    void alertsReachUnmutedStaffOnTheConfiguredChannel() {
        joinPastGrace("Steve", "Mod", "Bob");
        noDecay();
        // Granting paragon.staff lets Mod receive alerts; Bob, with neither op nor that
        // permission, receives none.
        String out = run("perm Mod paragon.staff true", FLAG);
        String alert = "PARAGON Steve failed Rotation (8/40) [";
        assertTrue(out.contains("[to Admin] " + alert) && out.contains("[to Mod] " + alert), out);
        // The sound is asserted for Admin only.
        assertTrue(out.contains("[sound Admin] minecraft:block.note_block.pling"), out);
        assertTrue(out.contains("[INFO] [ObraRia] " + alert), out);
        assertFalse(out.contains("[to Bob]"), out);

        ConfigTest.set(dir, "plugin.alert-channel", "ACTIONBAR");
        // Admin turns his alerts off before the flag, so only Mod receives it, and only on the
        // action bar.
        out = run("paragon reload", "as Admin chat /paragon alerts", FLAG);
        assertTrue(out.contains("[to Admin] PARAGON Alerts disabled."), out);
        assertTrue(out.contains("[bar Mod] PARAGON Steve failed Rotation (16/40)"), out);
        assertFalse(out.contains("[bar Admin]") || out.contains("[sound Admin]") || out.contains("[to Mod] PARAGON Steve failed"), out);

        ConfigTest.set(dir, "plugin.alert-channel", "BOTH");
        // Admin turns alerts back on, and with BOTH every staff member gets chat and bar at 24 VL.
        out = run("paragon reload", "as Admin chat /paragon alerts", FLAG);
        for (String who : List.of("[to Admin] ", "[bar Admin] ", "[to Mod] ", "[bar Mod] "))
            assertTrue(out.contains(who + "PARAGON Steve failed Rotation (24/40)"), who + "\n" + out);
    }
}
