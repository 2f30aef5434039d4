// Stands in for PacketEvents' DiggingAction (the actions `dig` sends).
package com.obraria.libs.pe2.protocol.player;

public enum DiggingAction { START_DIGGING, RELEASE_USE_ITEM }
