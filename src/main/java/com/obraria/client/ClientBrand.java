package com.obraria.client;

/**
 * Client brands recognised by client detection, with helpers to classify
 * each brand as suspicious (cheat client) or modded.
 */
public enum ClientBrand {
    // ===== PLAIN / UNKNOWN ========================================
    /**
     * The listeners compare channel matches against UNKNOWN and skip detection when they are
     * equal.
     */
    UNKNOWN,
    VANILLA,

    // ===== MOD LOADERS ============================================
    FABRIC,
    FORGE,
    NEOFORGE,
    QUILT,
    LITELOADER,

    // ===== OTHER CLIENTS / LAUNCHERS ==============================
    LUNAR,
    BADLION,
    FEATHER,
    LABYMOD,
    OPTIFINE,
    SODIUM,
    IRIS,
    TLAUNCHER,
    BEDROCK,

    // ===== CHEAT CLIENTS ==========================================
    METEOR,
    WURST,
    LIQUIDBOUNCE,
    ARISTOIS,
    IMPACT,
    FUTURE,
    RUSHER,
    INERTIA,
    BLEACH,
    SIGMA,
    VAPE,
    DOOM,
    NOVOLINE,
    RISE,
    TENACITY,
    EXHIBITION,
    RAVEN,
    KRYPTON,
    DRIP,
    ASTOLFO,
    ENTROPY,
    JIGSAW,
    KAMI,
    GAMESENSE,
    NEVERLOSE,
    AUGUSTUS,
    PRESTIGE,
    BOZE,
    MYAU,
    MIO,
    AMBIENT,
    VOIL,
    ECHO,
    BREEZE,
    PHANTOM,
    NURSULTAN,
    WILD,
    CELESTIAL,
    AKRIEN,
    ARBUZ,
    DOG,
    DQRKIS,
    OPAL,
    ADMIRAL,
    MOON,
    SLINKY;

    /** Cheat brands that almost always mean a hostile client. */
    public boolean isSuspicious() {
        // A new cheat constant must also be listed here; anything not listed falls to default and
        // is not suspicious.
        return switch (this) {
            case METEOR, WURST, LIQUIDBOUNCE, ARISTOIS, IMPACT, FUTURE, RUSHER, INERTIA,
                 BLEACH, SIGMA, VAPE, DOOM, NOVOLINE, RISE, TENACITY, EXHIBITION,
                 RAVEN, KRYPTON, DRIP, ASTOLFO, ENTROPY, JIGSAW, KAMI, GAMESENSE, NEVERLOSE,
                 AUGUSTUS, PRESTIGE, BOZE, MYAU, MIO, AMBIENT, VOIL, ECHO,
                 BREEZE, PHANTOM, NURSULTAN, WILD, CELESTIAL, AKRIEN, ARBUZ, DOG,
                 DQRKIS, OPAL, ADMIRAL, SLINKY -> true;
            default -> false;
        };
    }

    /** Modded clients; every suspicious brand also counts as modded. */
    public boolean isModded() {
        // UNKNOWN, VANILLA and BEDROCK are not listed, so they reach isSuspicious and return
        // false.
        switch (this) {
            case FABRIC:
            case FORGE:
            case NEOFORGE:
            case QUILT:
            case LITELOADER:
            case LUNAR:
            case BADLION:
            case FEATHER:
            case LABYMOD:
            case OPTIFINE:
            case SODIUM:
            case IRIS:
            case TLAUNCHER:
                return true;
            default:
                break;
        }
        // Falling back to isSuspicious is what makes every suspicious brand count as modded.
        return isSuspicious();
    }
}
