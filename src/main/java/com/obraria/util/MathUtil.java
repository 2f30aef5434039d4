package com.obraria.util;

/** Small numeric helpers for the rotation checks. */
public final class MathUtil {

    /** Remainders below this end the division: above float noise, far below mouse steps. */
    private static final double GCD_EPSILON = 1.0E-4;

    private MathUtil() {}

    /**
     * Euclid's algorithm on positive doubles. It stops once the remainder falls below
     * GCD_EPSILON and never returns 0: gcd(0.45, 0.3) is 0.15.
     */
    public static double gcd(double a, double b) {
        a = Math.abs(a);
        b = Math.abs(b);
        if (a < b) { double t = a; a = b; b = t; }
        while (b > GCD_EPSILON) {
            double r = a % b;
            a = b;
            b = r;
        }
        return Math.max(a, GCD_EPSILON);
    }
}
