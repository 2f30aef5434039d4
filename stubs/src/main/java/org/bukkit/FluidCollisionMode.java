// Stand-in for Bukkit's FluidCollisionMode: the mode the plugin's ray traces use (NEVER: fluids do not stop them).
package org.bukkit;

public enum FluidCollisionMode { NEVER }
