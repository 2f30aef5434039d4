package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SpearUtil;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Critical — detects hits that felt critical but shouldn't have been.
 *
 * Two detection vectors:
 *
 *   A. FAKE CRIT: Player hits while on ground (not in liquid or climbing) for
 *      more than 20 ticks, with no downward movement, yet still carries a fall
 *      distance above 1.0.
 *
 *   B. GROUNDED DAMAGE SPIKE: Player on ground for more than 3 ticks deals more
 *      than 1.45× the base damage of the held sword or axe (+0.5, plus Sharpness).
 *
 * Spear holders, knockback, grace, webs, slime, bubble columns, powder snow,
 * riptide and recent glide stops are excluded.
 */
public class CriticalCheck extends Check {

    public CriticalCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()       { return "critical";          }
    @Override public String getDisplayName(){ return "Critical";          }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        // Spear holders are exempt
        try {
            // If the spear lookup throws, the player is treated as not holding a spear.
            if (SpearUtil.isHoldingSpear(pp.getPlayer())) return;
        } catch (Exception ignored) {}
        // Skip while knockback is active or during grace
        if (pp.getVelocityTicks() <= 0 && !pp.hasGracePeriod()) {
            // These environment exemptions return without touching either buffer, so streaks
            // neither grow nor decay here.
            if (pp.isWebbed() || pp.isOnSlime() || pp.isInBubbleColumn() || pp.isOnPowderSnow()) return;
            // Riptide is exempt while active and for 3s after.
            if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 3000) return;
            if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 2000) return;
            if (System.currentTimeMillis() - pp.getLastGlideStopTime() < 1000) return;
            float fallDist = 0;
            // If the fall distance cannot be read it stays 0, so method A cannot trigger.
            try { fallDist = pp.getPlayer().getFallDistance(); } catch (Exception ignored) {}

            // ── Method A: fake crit — grounded hit with meaningful fall distance ─
            // Player at ground level (deltaY >= -0.05) for a while, yet still
            // carrying a fall distance > 1.0.
            if (pp.isOnGround() && !pp.isInLiquid() && !pp.isClimbing()) {
                // More than 20 ground ticks is nominally over one second on the ground. Four
                // suspicious hits are needed to flag.
                if (fallDist > 1.0f && pp.getDeltaY() >= -0.05 && pp.getGroundTicks() > 20) {
                    pp.addBuffer("critical", 1);
                    if (pp.getBuffer("critical") >= 4) {
                        if (flag(pp, 3, String.format("A fakeCrit fallDist=%.2f deltaY=%.4f groundTicks=%d",
                                fallDist, pp.getDeltaY(), pp.getGroundTicks()))) {
                            pp.setBuffer("critical", 0);
                        }
                    }
                } else {
                    pp.addBuffer("critical", -1);
                }
            } else {
                pp.addBuffer("critical", -1);
            }

            // ── Method B: grounded damage spike ───────────────────────────────
            // A player who has been on ground for > 3 ticks and hits for
            // > 1.45× base (+0.5) is suspect.
            runDamageCheck(pp, event);
        }
    }

    private void runDamageCheck(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        // Only direct melee attacks are compared. Other damage causes skip the check and leave the
        // buffer unchanged.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;
        // Airborne hits and hits in the first 3 ground ticks may be real crits, so they only decay
        // the streak.
        if (!pp.isOnGround() || pp.getGroundTicks() <= 3) {
            pp.addBuffer("critical_dmg", -1);
            return;
        }
        // Liquid and climbing return without decaying the buffer.
        if (pp.isInLiquid() || pp.isClimbing()) return;
        if (pp.hasStrength()) return; // Strength inflates base damage

        ItemStack held;
        try { held = pp.getPlayer().getInventory().getItemInMainHand(); }
        catch (Exception e) { return; }
        if (held == null) return;

        // Expected base damage for this weapon (no buff scaling; Sharpness is added to the limit)
        double base = baseDamage(held.getType());
        // Items not listed in baseDamage return -1 and are skipped.
        if (base <= 0) return; // unknown item

        // Smite / Bane of Arthropods and mace / trident add damage beyond the base
        try {
            // Enchanted weapons of these kinds skip the check. If the enchantment lookup throws,
            // the check continues.
            if (held.getEnchantmentLevel(Enchantment.SMITE) > 0
                    || held.getEnchantmentLevel(Enchantment.BANE_OF_ARTHROPODS) > 0
                    || held.getType() == Material.MACE || held.getType() == Material.TRIDENT) return;
        } catch (Exception ignored) {}

        double dealt;
        try { dealt = event.getDamage(); } catch (Exception e) { return; }

        // A diamond sword (base 7) allows up to 7 × 1.45 + 0.5 = 10.65. A netherite axe (base 10)
        // allows up to 15.0. Sharpness adds its 0.5 × level + 0.5 on top, critical or not.
        int sharpness = held.getEnchantmentLevel(Enchantment.SHARPNESS);
        double limit = base * 1.45 + 0.5 + (sharpness > 0 ? 0.5 * sharpness + 0.5 : 0);
        if (dealt > limit) {
            pp.addBuffer("critical_dmg", 1);
            if (pp.getBuffer("critical_dmg") >= 3) {
                if (flag(pp, 4, String.format("B groundedCrit dmg=%.2f base=%.1f weapon=%s streak=%d",
                        dealt, base, held.getType(), pp.getBuffer("critical_dmg")))) {
                    pp.setBuffer("critical_dmg", 0);
                }
            }
        } else {
            pp.addBuffer("critical_dmg", -1);
        }
    }

    /**
     * Returns vanilla base weapon attack damage for swords and axes.
     * Returns -1.0 for other items to skip the check.
     */
    private double baseDamage(Material mat) {
        // Matching is by enum name. Pickaxe names end in "KAXE", so the "_AXE" suffix never
        // matches them. An unlisted prefix falls through to -1.
        String name = mat.name();
        if (!name.endsWith("_SWORD") && !name.endsWith("_AXE")) return -1.0;
        if (name.startsWith("NETHERITE")) return name.endsWith("_AXE") ? 10.0 : 8.0;
        if (name.startsWith("DIAMOND"))   return name.endsWith("_AXE") ? 9.0  : 7.0;
        if (name.startsWith("IRON"))      return name.endsWith("_AXE") ? 9.0  : 6.0;
        if (name.startsWith("GOLDEN"))    return name.endsWith("_AXE") ? 7.0  : 4.0;
        if (name.startsWith("STONE"))     return name.endsWith("_AXE") ? 9.0  : 5.0;
        if (name.startsWith("WOODEN"))    return name.endsWith("_AXE") ? 7.0  : 4.0;
        return -1.0;
    }
}
