/*
 * Judges each block break two ways: a cadence test over the player's recent break records, and a
 * timing test that compares how long the dig took with a predicted break time. handle records the
 * broken block's hardness through addBreakDetail before runMacroCheck reads getBreakDetails, so
 * the cadence test runs on every break, even when the timing test later bails out. The timing test
 * relies on the dig start time and dig position stored on the player. calculateBreakTime turns
 * tool tier, Efficiency, Haste, Mining Fatigue, liquid and airborne penalties into a per-tick
 * damage fraction, then into milliseconds at 50 ms per tick.
 */
package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Detects block break speed anomalies using tool speed formulas and macro patterns.
 */
public class FastBreakCheck extends Check {

    public FastBreakCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "fastbreak"; }
    @Override public String getDisplayName() { return "FastBreak"; }
    @Override public CheckCategory getCategory() { return CheckCategory.WORLD; }

    public void handle(ParagonPlayer pp, BlockBreakEvent event) {
        Block block = event.getBlock();
        
        // Track details for macro check
        float hardness = 0f;
        // If the hardness lookup throws, hardness stays zero, so nothing is recorded; blocks with
        // zero or negative hardness are never recorded either.
        try { hardness = block.getType().getHardness(); } catch (Exception ignored) {}
        if (hardness > 0) {
            pp.addBreakDetail(hardness);
        }

        // --- Macro/Bot Check ---
        runMacroCheck(pp);

        // --- Time-based Speed Check ---
        long diggingStart = pp.getDiggingStartTime();
        // A start time of zero or below means no dig start was seen, so there is no elapsed time
        // to measure.
        if (diggingStart <= 0) return; // No start packet tracked
        
        Location digging = pp.getDiggingBlock();
        if (digging == null) return;
        
        // Only the block coordinates are compared, not the world.
        if (digging.getBlockX() != block.getX() ||
            digging.getBlockY() != block.getY() ||
            digging.getBlockZ() != block.getZ()) {
            return; // Not the block we started digging
        }

        Material held = pp.getPlayer().getInventory().getItemInMainHand().getType();
        // Shears and swords are exempt, so their break times are never judged.
        if (held == Material.SHEARS || held.name().endsWith("_SWORD")) return;

        long elapsed = System.currentTimeMillis() - diggingStart;
        long expectedMs = calculateBreakTime(pp, block);
        // For example, an expected 600 ms with a multiplier of 0.7 gives a minimum of 420 ms.
        long minAllowed = (long) (expectedMs * config.getBreakTimeMultiplier());

        // A break predicted to take 100 ms (two ticks) or less clears the streak instead of being
        // judged. This includes the 0 that calculateBreakTime returns for blocks that break at
        // once.
        if (expectedMs <= 100) { // Instamined blocks
            pp.setFastBreakBuffer(0);
            return; 
        }
        
        // The buffer rises by one for each early break and falls by one, never below zero, for
        // each normal one. It is reset only when flag returns true.
        if (elapsed < minAllowed) {
            pp.setFastBreakBuffer(pp.getFastBreakBuffer() + 1);
            if (pp.getFastBreakBuffer() >= 3) {
                if (flag(pp, 2, 
                        String.format("A breakTime=%dms expected=%dms min=%dms block=%s",
                        elapsed, expectedMs, minAllowed, block.getType())))
                {
                    pp.setFastBreakBuffer(0);
                }
            }
        } else {
            pp.setFastBreakBuffer(Math.max(0, pp.getFastBreakBuffer() - 1));
        }
    }

    private void runMacroCheck(ParagonPlayer pp) {
        List<ParagonPlayer.BreakDetail> details = pp.getBreakDetails();
        // At least five records are needed, which gives four gaps to measure.
        if (details.size() < 5) return;

        long now = System.currentTimeMillis();
        // The first record is treated as the oldest.
        if (now - details.get(0).time() > 4000) return; // Oldest tracked break must be within 4 seconds

        // Check diversity of hardness
        float minH = Float.MAX_VALUE, maxH = 0;
        for (ParagonPlayer.BreakDetail d : details) {
            minH = Math.min(minH, d.hardness());
            maxH = Math.max(maxH, d.hardness());
        }
        // Hardnesses of 0.5 and 1.5 count as varied, since 1.5 is not below 1.0. Hardnesses of 1.5
        // and 2.0 count as similar, since 2.0 is below 3.0.
        if (maxH < minH * 2) {
            // All blocks have similar hardness, that's normal
            pp.addBuffer("fastbreak_macro", -1);
            return;
        }

        // A near-constant interval between breaks of varying hardness suggests a bot
        double mean = 0;
        for (int i = 1; i < details.size(); i++) {
            mean += (details.get(i).time() - details.get(i-1).time());
        }
        mean /= (details.size() - 1);

        double variance = 0;
        for (int i = 1; i < details.size(); i++) {
            double gap = details.get(i).time() - details.get(i-1).time();
            variance += (gap - mean) * (gap - mean);
        }
        // Divides by the gap count, giving the population deviation of the gaps.
        double stdDev = Math.sqrt(variance / (details.size() - 1));

        // For example, gaps of 300, 310, 295 and 305 ms give a mean of 302.5 and a deviation of
        // about 5.6, so they count as fixed cadence.
        if (stdDev < 25.0) { // Under 25ms standard deviation across blocks of varying hardness
            pp.addBuffer("fastbreak_macro", 1);
            if (pp.getBuffer("fastbreak_macro") >= 2) {
                if (flag(pp, 4, String.format("B fixedCadence=%.0fms stdDev=%.1fms hardness=%.1f-%.1f",
                        mean, stdDev, minH, maxH))) {
                    pp.setBuffer("fastbreak_macro", 0);
                }
            }
        } else {
            pp.addBuffer("fastbreak_macro", -1);
        }
    }

    private long calculateBreakTime(ParagonPlayer pp, Block block) {
        float hardness = block.getType().getHardness();
        // Zero and negative hardness both return 0, which handle treats as an instant break.
        if (hardness <= 0) return 0;

        float speedMultiplier = 1.0f;
        ItemStack tool = pp.getPlayer().getInventory().getItemInMainHand();

        // An empty hand or the wrong tool leaves the multiplier at 1.
        if (tool != null && tool.getType() != Material.AIR && isCorrectTool(tool, block)) {
            speedMultiplier = getToolSpeed(tool.getType().name());
            int effLevel = tool.getEnchantmentLevel(Enchantment.EFFICIENCY);
            // Efficiency adds level squared plus one, but only for tiered tools; diamond (8) with
            // Efficiency III gives 8 + 10 = 18.
            if (effLevel > 0 && speedMultiplier > 1.0f) {
                speedMultiplier += (effLevel * effLevel + 1);
            }
        }

        PotionEffect haste = pp.getPlayer().getPotionEffect(PotionEffectType.HASTE);
        if (haste != null) {
            // Haste II (amplifier 1) multiplies by 1.4.
            speedMultiplier *= (1 + (0.2f * (haste.getAmplifier() + 1)));
        }

        PotionEffect fatigue = pp.getPlayer().getPotionEffect(PotionEffectType.MINING_FATIGUE);
        if (fatigue != null) {
            // Mining Fatigue I (amplifier 0) multiplies by 0.3, and each further level multiplies
            // by 0.3 again.
            speedMultiplier *= Math.pow(0.3, fatigue.getAmplifier() + 1);
        }

        if (pp.isInLiquid()) {
            ItemStack helmet = pp.getPlayer().getInventory().getHelmet();
            boolean aquaAffinity = helmet != null && helmet.containsEnchantment(Enchantment.AQUA_AFFINITY);
            if (!aquaAffinity) speedMultiplier /= 5.0f;
        }

        // This stacks with the liquid penalty, so being both airborne and underwater without Aqua
        // Affinity slows breaking 25-fold.
        if (!pp.isOnGround()) {
            speedMultiplier /= 5.0f;
        }

        // Fraction of the block broken per tick. For example, iron (6.0) on hardness 1.5 gives
        // 6/1.5/30 ≈ 0.133. A tool that cannot harvest the block (stone by hand) divides by 100.
        float damage = speedMultiplier / hardness / (block.isPreferredTool(tool) ? 30f : 100f);
        // Damage of 1 or more breaks the block within one tick.
        if (damage >= 1) return 0; 

        // Continuing the iron example, 1 / 0.133 = 7.5, which rounds up to 8 ticks, or 400 ms.
        int ticks = (int) Math.ceil(1f / damage);
        return ticks * 50L; 
    }

    private boolean isCorrectTool(ItemStack tool, Block block) {
        String name = tool.getType().name();
        Material m = block.getType();
        try {
            if (name.endsWith("_PICKAXE")) return Tag.MINEABLE_PICKAXE.isTagged(m);
            if (name.endsWith("_AXE"))     return Tag.MINEABLE_AXE.isTagged(m);
            if (name.endsWith("_SHOVEL"))  return Tag.MINEABLE_SHOVEL.isTagged(m);
            if (name.endsWith("_HOE"))     return Tag.MINEABLE_HOE.isTagged(m);
        } catch (Exception ignored) {}
        return false;
    }

    private float getToolSpeed(String toolName) {
        // Golden returns the highest speed, and any name without a listed prefix falls back to 1.
        if (toolName.startsWith("NETHERITE")) return 9.0f;
        if (toolName.startsWith("DIAMOND"))   return 8.0f;
        if (toolName.startsWith("IRON"))      return 6.0f;
        if (toolName.startsWith("STONE"))     return 4.0f;
        if (toolName.startsWith("GOLDEN"))    return 12.0f;
        if (toolName.startsWith("WOODEN"))    return 2.0f;
        return 1.0f;
    }
}
