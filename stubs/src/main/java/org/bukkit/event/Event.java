// Stands in for Bukkit's base Event class.
package org.bukkit.event;

public abstract class Event {}
