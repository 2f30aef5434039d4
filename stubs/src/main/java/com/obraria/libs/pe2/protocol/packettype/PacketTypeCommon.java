// Stands in for PacketEvents' PacketTypeCommon: what every packet type is.
package com.obraria.libs.pe2.protocol.packettype;

public interface PacketTypeCommon { }
