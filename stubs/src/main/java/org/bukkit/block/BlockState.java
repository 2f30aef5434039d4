// Stand-in for Bukkit's BlockState: a snapshot of a block; containers also implement InventoryHolder.
package org.bukkit.block;

public interface BlockState { }
