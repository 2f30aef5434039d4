// Stand-in for Bukkit's AttributeInstance: an attribute's base and current (modified) value.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}
