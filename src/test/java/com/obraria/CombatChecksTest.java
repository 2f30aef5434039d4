/*
 * Joins players past their grace period, summons targets at fixed spots, plays attack, swing and
 * wait lines, and then asserts through assertFlag that the named check flagged with the given
 * detail. times repeats a sequence so that checks built on buffers or streaks gather enough
 * samples. Two tests register Bukkit listeners on the plugin, one to watch the damage event and
 * one to change it.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;

/** Hit checks run by CheckManager.onAttack, fed by console lines as a client would send them. Steve faces +z. */
class CombatChecksTest extends PluginTest {

    @Test
    void reachFlagsAHitBeyondTheHardLimit() {
        joinPastGrace("Steve");
        // Eye at x 0.5; the zombie's box starts at 5.0: 4.5 blocks away.
        String out = run("summon ZOMBIE z 5.3 64 0.5", "as Steve attack z");
        assertFlag(out, "reach", "Reach", "B reach=4.500");
    }

    @Test
    void hitboxFlagsHitsOffTheLookRay() {
        joinPastGrace("Steve");
        // At x 2 the zombie stands to the side of Steve's +z look ray from x 0.5, so each hit
        // misses that ray.
        run("summon ZOMBIE z 2 64 3");
        String out = run(times(4, "as Steve attack z", "wait 60"));
        assertFlag(out, "hitbox", "Hitbox", "A hitboxMiss entity=ZOMBIE");
    }

    @Test
    void killauraFlagsMultiTargetWideAngleAndFrozenTargetSwitch() {
        joinPastGrace("Steve", "Alex", "Bob");
        run("summon ZOMBIE a 0.5 64 2.5", "summon ZOMBIE b 1.5 64 2.5");
        // The first hit of each tick drains 1 and the second adds 2: the fifth such tick reaches 6.
        String out = run(times(5, "as Steve attack a", "as Steve attack b", "wait 100"));
        assertFlag(out, "killaura", "Killaura", "A multiTarget entities=2");
        // 90 degrees to the side of the facing, 3 blocks away.
        run("summon ZOMBIE s 3.5 64 0.5");
        out = run(times(5, "as Steve attack s", "wait 60"));
        // From 0.5 0.5 to 3.5 0.5 the zombie lies along pure +x, at a right angle to the +z
        // facing.
        assertFlag(out, "killaura", "Killaura", "B angle=90.0");
        // Two players about 74 degrees apart, hit in turn without turning.
        run("tp Alex -1 64 2.5", "tp Bob 2 64 2.5");
        out = run(times(2, "as Steve attack Alex", "wait 60", "as Steve attack Bob", "wait 60"));
        // Alex is at dx -1.5, dz 2 and Bob at dx 1.5, dz 2. Each lies atan(1.5/2) = 36.87 degrees
        // off the facing, which makes 73.74 degrees between them.
        assertFlag(out, "killaura", "Killaura", "C targetSwitch=73.7");
    }

    @Test
    void angleFlagsHitsBehindAndCancelHitCancelsTheFlaggedHit() throws Exception {
        Path config = dir.resolve("plugins/ObraRia/config.yml");
        // The string replace adds cancel-hit with the same indentation as max-behind-angle. If the
        // file lacks that exact text, nothing changes and the hit is never cancelled.
        Files.writeString(config, Files.readString(config).replace("max-behind-angle: 90.0", "max-behind-angle: 90.0\n    cancel-hit: true"));
        joinPastGrace("Steve");
        run("paragon reload");
        List<Boolean> cancelled = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            // MONITOR priority sees the final cancellation state after the other handlers have
            // run.
            @EventHandler(priority = EventPriority.MONITOR)
            void on(EntityDamageByEntityEvent e) { cancelled.add(e.isCancelled()); }
        }, ParagonPlugin.getInstance());
        // Straight behind Steve's +z facing, which gives the 180 degrees checked below.
        run("summon ZOMBIE z 0.5 64 -2.5");
        String out = run(times(4, "as Steve attack z", "wait 60"));
        assertFlag(out, "angle", "Angle", "A angle=180.0");
        // Only the fourth hit, the one that flags, is cancelled; the three before it go through.
        assertEquals(List.of(false, false, false, true), cancelled);
    }

    @Test
    void aimAssistFlagsASnapBetweenTwoHits() {
        joinPastGrace("Steve");
        // The rotation is handled on the next tick, so it is sent with the first hit.
        String out = run("summon ZOMBIE z 0.5 64 2.5", "as Steve attack z", "as Steve rot 40 20", "wait 55", "as Steve attack z");
        assertFlag(out, "aimassist", "AimAssist", "B snap yaw=40.0 pitch=20.0");
    }

    @Test
    void autoClickerFlagsHitsExactly40msApart() {
        joinPastGrace("Steve");
        // Two targets in turn, so NoHurtCooldown stays quiet (a flag's database write stalls the server).
        run("summon ZOMBIE z 0.5 64 2.5", "summon ZOMBIE y 0.5 64 3.5");
        // Sixteen hits in all, each 40 ms after the previous one, alternating between the two
        // zombies.
        String out = run(times(8, "as Steve swing", "as Steve attack z", "wait 40", "as Steve swing", "as Steve attack y", "wait 40"));
        assertFlag(out, "autoclicker", "AutoClicker", "A cps=");
    }

    @Test
    void autoBlockFlagsFastHitsWhileBlocking() {
        joinPastGrace("Steve");
        // The shield goes in the off hand, and Steve holds block while hitting every 20 ms.
        run("summon ZOMBIE z 0.5 64 2.5", "give Steve SHIELD off", "as Steve block on");
        String out = run(times(5, "as Steve attack z", "wait 20"));
        assertFlag(out, "autoblock", "AutoBlock", "A blockWhileAttack");
    }

    @Test
    void criticalFlagsGroundedHitsBeyondACriticalWithSharpness() {
        joinPastGrace("Steve");
        // Stone sword with Sharpness V: 5 + 3 damage, within its critical limit (5 x 1.45 + 0.5) plus Sharpness.
        run("summon ZOMBIE z 0.5 64 2.5", "give Steve STONE_SWORD SHARPNESS:5");
        // Five grounded position packets at 50 ms make the plugin treat Steve as standing on the
        // ground before he hits.
        String out = run(times(5, "as Steve move 0.5 64 0.5 ground", "wait 50"));
        out += run(times(3, "as Steve attack z", "wait 100"));
        assertEquals(0, vl("Steve", "critical"), out);
        // Another plugin's boost to 12 damage is over that limit.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            // The listener stays registered, so every later hit in this test deals 12 damage.
            @EventHandler(priority = EventPriority.LOW)
            void on(EntityDamageByEntityEvent e) { e.setDamage(12); }
        }, ParagonPlugin.getInstance());
        out = run(times(3, "as Steve attack z", "wait 100"));
        assertFlag(out, "critical", "Critical", "B groundedCrit dmg=12.00");
    }

    @Test
    void noHurtCooldownFlagsRepeatedHitsOnTheSameEntityOnly() {
        joinPastGrace("Steve");
        run("summon ZOMBIE a 0.5 64 2.5", "summon ZOMBIE b 1 64 2.5");
        // Alternating targets means each zombie is hit only every 400 ms, which must not flag.
        run(times(4, "as Steve attack a", "wait 200", "as Steve attack b", "wait 200"));
        assertEquals(0, vl("Steve", "nohurtcooldown"));
        // Hitting one zombie every 200 ms is what flags.
        String out = run(times(6, "as Steve attack a", "wait 200"));
        assertFlag(out, "nohurtcooldown", "NoHurtCooldown", "A interval=");
    }

    @Test
    void autoSwapFlagsSwapHitSwapBackCycles() {
        joinPastGrace("Steve");
        run("summon ZOMBIE z 0.5 64 2.5");
        // Each cycle switches to slot 1, hits 20 ms later, then switches back to slot 0; five
        // cycles give confirmedCycles=5.
        String out = run(times(5, "as Steve held 1", "as Steve attack z", "wait 20", "as Steve held 0", "wait 400"));
        assertFlag(out, "autoswap", "AutoSwap", "A confirmedCycles=5");
    }

    @Test
    void ordinaryMeleeFlagsNothing() {
        joinPastGrace("Steve");
        run("summon ZOMBIE z 0.5 64 3", "give Steve IRON_SWORD");
        String out = run(times(5, "as Steve swing", "as Steve attack z", "wait 200", "as Steve flying", "wait 200",
                "as Steve flying", "wait 200"));
        assertTrue(pp("Steve").getViolations().isEmpty(), out);
        // Besides an empty violation map, no output line may contain "failed" or "mitigated".
        assertTrue(out.lines().noneMatch(l -> l.contains("failed") || l.contains("mitigated")), out);
    }
}
