/*
 * Punishment kinds; only KICK and BAN produce an action in PunishmentManager.
 */
package com.obraria.punishment;

public enum PunishmentType {
    WARN, KICK, BAN, FLAG
}
