/*
 * Value type for a reduced width:height ratio that compares by content through equals and
 * hashCode.
 */
package com.fenmevo.wisdomseal.camera;

/**
 * 宽高比，按最大公约数约分，保留方向：of(1080,1920)等于of(9,16)，of(4,3)不等于of(3,4)
 */
public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int g = gcd(x, y);
        // gcd is 0 only when both sides are 0; the ratio is then kept as 0:0 instead of dividing
        // by zero.
        if (g == 0) {
            return new AspectRatio(x, y);
        }
        return new AspectRatio(x / g, y / g);
    }

    /**
     * Euclid's algorithm; for example, gcd(1080,1920) steps through (1920,1080), (1080,840),
     * (840,240), (240,120) and (120,0) and returns 120, which reduces the ratio to 9:16.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio r = (AspectRatio) o;
        return x == r.x && y == r.y;
    }

    @Override
    public int hashCode() {
        // Uses only x and y, the same fields as equals, so equal ratios get equal hashes.
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
