// Stand-in for Bukkit's block Action: what kind of click a PlayerInteractEvent is.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR }
