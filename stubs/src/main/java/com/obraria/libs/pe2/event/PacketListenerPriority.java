// Stands in for PacketEvents' PacketListenerPriority.
package com.obraria.libs.pe2.event;

public enum PacketListenerPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
