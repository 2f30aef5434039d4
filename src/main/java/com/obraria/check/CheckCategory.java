/*
 * Check groups that the base class uses to pick exemptions, low-TPS scaling and ping mitigation.
 */
package com.obraria.check;

public enum CheckCategory {
    MOVEMENT,
    COMBAT,
    WORLD,
    MISC
}
