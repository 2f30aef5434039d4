package com.obraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Hit-timing, crystal/anchor/bed, totem and bow checks, fed by console lines through the running plugin. */
class CombatTimingChecksTest extends PluginTest {

    /** Whether the server printed a line starting with start and holding part. */
    private boolean printed(String start, String part) {
        return server.output().stream().anyMatch(l -> l.startsWith(start) && l.contains(part));
    }

    /** All the server printed since it started. */
    private String log() { return String.join("\n", server.output()); }

    /** Steve past his join grace, with a zombie two blocks ahead. */
    private void steveAndZombie() {
        joinPastGrace("Steve");
        run("summon ZOMBIE z1 0.5 64 2.5");
    }

    @Test
    void noSwingFlagsHitsWithoutSwingPackets() {
        steveAndZombie();
        run(times(9, "as Steve attack z1", "wait 100"));
        run("wait 200");
        assertFlag(log(), "noswing", "NoSwing", "A swinglessAttacks=8");
    }

    @Test
    void maceDamageFlagsFallDistanceWhileLongOnGround() {
        steveAndZombie();
        run("give Steve MACE");
        // The spoofed drop reaches the server's fall distance in the same tick as the hit, before the
        // plugin has processed those moves, so it still sees Steve grounded for 15 packets.
        for (int round = 0; round < 2; round++) {
            run(times(15, "as Steve move 0.5 64 0.5 ground", "wait 50"));
            run("as Steve move 0.5 74 0.5 air", "as Steve move 0.5 64 0.5 air", "as Steve swing", "as Steve attack z1");
        }
        assertFlag(log(), "macedamage", "MaceDamage", "A smashWhileGrounded serverFall=10.00");
    }

    @Test
    void keepSprintFlagsTenSprintingHits() {
        steveAndZombie();
        run("as Steve sprint on");
        run(times(10, "as Steve swing", "as Steve attack z1", "wait 100"));
        assertFlag(log(), "keepsprint", "KeepSprint", "A sprintKept streak=10");
    }

    @Test
    void throughWallFlagsHitsBehindStone() {
        joinPastGrace("Steve");
        run("summon ZOMBIE z1 0.5 64 3.5", "setblock 0 65 2 STONE");
        run(times(4, "as Steve swing", "as Steve attack z1", "wait 100"));
        assertFlag(log(), "throughwall", "ThroughWall", "A wallHit");
    }

    @Test
    void spearLungeFlagsSteadyRhythmAndSwapHits() {
        steveAndZombie();
        // NoHurtCooldown and TriggerBot also flag this rhythm; exempted so their alerts don't shift its timing.
        run("perm Steve paragonac.exempt.nohurtcooldown true", "perm Steve paragonac.exempt.triggerbot true",
                "give Steve IRON_SPEAR", "as Steve held 1", "give Steve IRON_SPEAR", "wait 200");
        run(times(17, "as Steve swing", "as Steve attack z1", "wait 250"));
        for (int i = 0; i < 7; i++) run("as Steve held " + (i % 2), "wait 60", "as Steve swing", "as Steve attack z1", "wait 150");
        assertFlag(log(), "spearlunge", "SpearLunge", "A consistent", "B swapHit");
    }

    @Test
    void triggerBotFlagsHitsExactly250msApart() {
        steveAndZombie();
        run("perm Steve paragonac.exempt.nohurtcooldown true");
        run(times(18, "as Steve swing", "as Steve attack z1", "wait 250"));
        assertFlag(log(), "triggerbot", "TriggerBot", "A robotic");
    }

    @Test
    void crystalAuraFlagsPlaceHitCyclesAndHitRate() {
        joinPastGrace("Steve");
        // Place a crystal and hit one 10 ms later, five times.
        for (int i = 0; i < 5; i++)
            run("summon END_CRYSTAL k" + i + " 2.5 64 2.5", "as Steve place 0 64 3 END_CRYSTAL 0 63 3",
                    "wait 10", "as Steve attack k" + i, "wait 300");
        for (int i = 0; i < 15; i++) run("summon END_CRYSTAL c" + i + " 0.5 64 2.5");
        for (int i = 0; i < 15; i++) run("as Steve swing", "as Steve attack c" + i, "wait 40");
        assertFlag(log(), "crystalaura", "CrystalAura", "B cycleTime=", "A rate=", "C multiCrystal");
    }

    @Test
    void anchorAuraFlagsSteadyAndFastTaps() {
        joinPastGrace("Steve");
        run("setblock 0 64 2 RESPAWN_ANCHOR");
        run(times(7, "as Steve rightclick 0 64 2", "wait 200"));
        run(times(12, "as Steve rightclick 0 64 2", "wait 40"));
        assertFlag(log(), "anchoraura", "AnchorAura", "B macro cadence=", "A rate=");
    }

    @Test
    void bedAuraFlagsSteadyAndFastTaps() {
        joinPastGrace("Steve");
        run("setblock 0 64 2 RED_BED");
        run(times(7, "as Steve rightclick 0 64 2", "wait 200"));
        run(times(10, "as Steve rightclick 0 64 2", "wait 40"));
        assertFlag(log(), "bedaura", "BedAura", "B macro cadence=", "A rate=");
    }

    /** A totem pops from the off hand; one from the hotbar is swapped in reactMs later. */
    private void retotem(long reactMs) {
        run("as Steve resurrect", "give Steve TOTEM_OF_UNDYING", "wait " + reactMs, "as Steve swaphands", "wait 100");
    }

    @Test
    void autoTotemFlagsTotemInOffHand50msAfterPop() {
        joinPastGrace("Steve");
        // Without a totem the resurrect comes cancelled: a totem swapped in 50 ms later follows no pop.
        retotem(50);
        assertEquals(0, vl("Steve", "autototem"));
        run("give Steve TOTEM_OF_UNDYING off");
        retotem(50);
        assertFlag(log(), "autototem", "AutoTotem", "A reaction=");
    }

    @Test
    void autoTotemStatisticalAndClosedInventoryPatterns() {
        joinPastGrace("Steve");
        run("give Steve TOTEM_OF_UNDYING off");
        for (int i = 0; i < 10; i++) retotem(150);                    // B: uniform, none fast
        assertTrue(printed("[to Admin]", "] B stdDev=") && !printed("[to Admin]", "] A reaction="), log());
        for (int i = 0; i < 10; i++) retotem(i % 2 == 0 ? 40 : 150);  // C: mean about 95ms, spread
        for (int i = 0; i < 10; i++) retotem(i < 6 ? 50 : 300);       // D: six fast outliers, mean above 110ms
        run(times(3, "as Steve windowclick 45 0 PICKUP", "wait 100"));  // E: off-hand slot clicks, no inventory open
        assertFlag(log(), "autototem", "AutoTotem", "B stdDev=", "C mean=", "D lowOutliers=6/10", "E slotClickWithClosedInventory");
    }

    @Test
    void fastBowFlagsFullDrawBurstAndShotRate() {
        joinPastGrace("Steve");
        run("give Steve BOW");
        run(times(4, "as Steve shoot 1.0", "wait 200"));
        assertTrue(printed("[to Admin]", "] B fullDraw") && !printed("[to Admin]", "] A shots="), log());
        run(times(3, "as Steve shoot 0.5", "wait 300"));
        assertFlag(log(), "fastbow", "FastBow", "B fullDraw", "A shots=");
    }

    @Test
    void legitimateCombatUseFlagsNothing() {
        steveAndZombie();
        run("setblock 0 64 -2 RESPAWN_ANCHOR", "setblock 2 64 0 RED_BED", "give Steve TOTEM_OF_UNDYING off");
        for (int wait : new int[] {520, 610, 480, 700, 550, 640})
            run("as Steve swing", "as Steve attack z1", "as Steve rightclick 0 64 -2", "as Steve rightclick 2 64 0", "wait " + wait);
        retotem(400);
        run("give Steve BOW", "as Steve shoot 1.0", "wait 1100", "as Steve shoot 1.0", "wait 200");
        for (String check : List.of("noswing", "macedamage", "keepsprint", "throughwall", "spearlunge", "triggerbot",
                "crystalaura", "anchoraura", "bedaura", "autototem", "fastbow"))
            assertEquals(0, vl("Steve", check), check + "\n" + log());
    }
}
