// Stands in for PacketEvents' PacketListenerPriority.
package com.obraria.libs.pe2.event;

public enum PacketListenerPriority { LOW, NORMAL, HIGH }
