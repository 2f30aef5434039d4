/*
 * Answers, from the plugin's config, which block types get concealed and which block is shown in
 * their place. protectedBlocks and isProtected apply the same rule: hidden blocks plus ray-trace
 * blocks, plus the fixed container set when block-entity hiding is on. Config getters are called
 * on every call, so nothing here is cached.
 */
package com.obraria.xray;

import com.obraria.ParagonPlugin;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Resolves which block types are subject to anti-xray/anti-ESP concealment, based on config,
 * and which fake block is shown in their place.
 */
public class AntiEsp {

    /**
     * Chests, ender chest, barrel and every shulker box colour; these count only while
     * block-entity hiding is enabled.
     */
    private static final Set<Material> BLOCK_ENTITIES = EnumSet.of(
            Material.CHEST, Material.TRAPPED_CHEST, Material.ENDER_CHEST,
            Material.BARREL, Material.SHULKER_BOX,
            Material.WHITE_SHULKER_BOX, Material.ORANGE_SHULKER_BOX,
            Material.MAGENTA_SHULKER_BOX, Material.LIGHT_BLUE_SHULKER_BOX,
            Material.YELLOW_SHULKER_BOX, Material.LIME_SHULKER_BOX,
            Material.PINK_SHULKER_BOX, Material.GRAY_SHULKER_BOX,
            Material.LIGHT_GRAY_SHULKER_BOX, Material.CYAN_SHULKER_BOX,
            Material.PURPLE_SHULKER_BOX, Material.BLUE_SHULKER_BOX,
            Material.BROWN_SHULKER_BOX, Material.GREEN_SHULKER_BOX,
            Material.RED_SHULKER_BOX, Material.BLACK_SHULKER_BOX);

    private final ParagonPlugin plugin;

    public AntiEsp(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() { return plugin.getParagonConfig().isAntiEspEnabled(); }

    public Set<Material> protectedBlocks() {
        // A fresh set is built each call, so duplicates across the lists collapse and changes to
        // the result leave the config collections untouched.
        Set<Material> out = EnumSet.noneOf(Material.class);
        out.addAll(plugin.getParagonConfig().getHiddenBlocks());
        out.addAll(plugin.getParagonConfig().getRayTraceBlocks());
        if (plugin.getParagonConfig().isHideBlockEntities()) out.addAll(BLOCK_ENTITIES);
        return out;
    }

    public boolean isProtected(Material mat) {
        // A null type is never protected.
        if (mat == null) return false;
        if (plugin.getParagonConfig().getHiddenBlocks().contains(mat)) return true;
        if (plugin.getParagonConfig().getRayTraceBlocks().contains(mat)) return true;
        return plugin.getParagonConfig().isHideBlockEntities() && BLOCK_ENTITIES.contains(mat);
    }

    /** Picks the replacement block shown to a player in place of a hidden block. */
    public Material fakeFor(World world, int y) {
        // With no world there is no environment to check, so stone is used.
        if (world == null) return Material.STONE;
        switch (world.getEnvironment()) {
            case NETHER:
                return Material.NETHERRACK;
            case THE_END:
                return Material.END_STONE;
            default:
                // Other environments split at y 0: y -1 gives deepslate, y 0 gives stone.
                return y < 0 ? Material.DEEPSLATE : Material.STONE;
        }
    }
}
