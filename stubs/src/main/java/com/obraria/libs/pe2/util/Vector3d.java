// Stands in for PacketEvents' Vector3d.
package com.obraria.libs.pe2.util;

/**
 * Holds coordinates only, without PacketEvents' vector arithmetic.
 */
public class Vector3d {
    private final double x, y, z;

    public Vector3d(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
