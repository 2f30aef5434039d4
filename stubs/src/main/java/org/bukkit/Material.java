// Stand-in for Bukkit's Material: the block and item types the plugin and its config name, each with
// the properties the plugin asks. Flags: b block, s solid, o occluding, l liquid, e edible,
// mineable with p pickaxe, x axe, v shovel, h hoe, c climbable (read by Tag); a digit is the least
// pickaxe tier that gets a drop (0 wood or gold, 1 stone, 2 iron, 3 diamond).
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR("b"), CAVE_AIR("b"), VOID_AIR("b"),
    STONE("bsop0", 1.5f), DEEPSLATE("bsop0", 3f), BEDROCK("bso", -1f),
    OAK_LEAVES("bsh", 0.2f), NETHERRACK("bsop0", 0.4f),
    END_STONE("bsop0", 3f),
    ICE("bsp", 0.5f), PACKED_ICE("bsop", 0.5f), BLUE_ICE("bsop", 2.8f),
    SLIME_BLOCK("bs", 0f), HONEY_BLOCK("bs", 0f), SOUL_SAND("bsov", 0.5f), SOUL_SOIL("bsov", 0.5f),
    COBWEB("b", 4f), LADDER("bxc", 0.4f), VINE("bxc", 0.2f), SCAFFOLDING("bxc", 0f), POWDER_SNOW("bv", 0.25f),
    WATER("bl", 100f), LAVA("bl", 100f), BUBBLE_COLUMN("b"), FROSTED_ICE("bsp", 0.5f),
    IRON_ORE("bsop1", 3f), DEEPSLATE_IRON_ORE("bsop1", 4.5f),
    GOLD_ORE("bsop2", 3f), DEEPSLATE_GOLD_ORE("bsop2", 4.5f), DIAMOND_ORE("bsop2", 3f),
    DEEPSLATE_DIAMOND_ORE("bsop2", 4.5f), EMERALD_ORE("bsop2", 3f), DEEPSLATE_EMERALD_ORE("bsop2", 4.5f),
    ANCIENT_DEBRIS("bsop3", 30f),
    CHEST("bsx", 2.5f), TRAPPED_CHEST("bsx", 2.5f), ENDER_CHEST("bsp0", 22.5f), BARREL("bsox", 2.5f),
    SHULKER_BOX("bsp", 2f), WHITE_SHULKER_BOX("bsp", 2f), ORANGE_SHULKER_BOX("bsp", 2f),
    MAGENTA_SHULKER_BOX("bsp", 2f), LIGHT_BLUE_SHULKER_BOX("bsp", 2f), YELLOW_SHULKER_BOX("bsp", 2f),
    LIME_SHULKER_BOX("bsp", 2f), PINK_SHULKER_BOX("bsp", 2f), GRAY_SHULKER_BOX("bsp", 2f),
    LIGHT_GRAY_SHULKER_BOX("bsp", 2f), CYAN_SHULKER_BOX("bsp", 2f), PURPLE_SHULKER_BOX("bsp", 2f),
    BLUE_SHULKER_BOX("bsp", 2f), BROWN_SHULKER_BOX("bsp", 2f), GREEN_SHULKER_BOX("bsp", 2f),
    RED_SHULKER_BOX("bsp", 2f), BLACK_SHULKER_BOX("bsp", 2f),
    RESPAWN_ANCHOR("bsop3", 50f), RED_BED("bs", 0.2f),
    GRAY_STAINED_GLASS_PANE("bs", 0.3f), CARVED_PUMPKIN("bsox", 1f), PLAYER_HEAD("bs", 1f),
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    WOODEN_PICKAXE, STONE_PICKAXE, IRON_PICKAXE, GOLDEN_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE,
    IRON_SHOVEL, DIAMOND_SHOVEL, DIAMOND_HOE, SHEARS, IRON_SPEAR,
    LEATHER_BOOTS, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    ELYTRA,
    SHIELD, BOW, CROSSBOW, ARROW, TRIDENT, MACE, END_CRYSTAL, TOTEM_OF_UNDYING,
    SPYGLASS, GOAT_HORN, POTION, MILK_BUCKET,
    HONEY_BOTTLE("e"), DRIED_KELP("e"), BREAD("e"),
    PAPER, BOOK, BARRIER;

    final String flags;
    private final float hardness;

    Material() { this("", 0f); }
    Material(String flags) { this(flags, 0f); }
    Material(String flags, float hardness) { this.flags = flags; this.hardness = hardness; }

    boolean has(char flag) { return flags.indexOf(flag) >= 0; }
    public boolean isBlock() { return has('b'); }
    public boolean isSolid() { return has('s'); }
    public boolean isOccluding() { return has('o'); }
    public boolean isEdible() { return has('e'); }
    public float getHardness() { return hardness; }
    public int pickaxeTier() { for (char c : flags.toCharArray()) if (Character.isDigit(c)) return c - '0'; return -1; }
    public BlockData createBlockData() { return new standin.StandinBlockData(this); }
}
