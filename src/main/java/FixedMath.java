/**
 * Fixed-point helpers. Angles run over a 256-step circle; the result is in the units of r.
 */
public class FixedMath {

    public static int sin(long r, int a) {
        // Any a wraps to 0-255 and 64 is a quarter turn: sin(100, 64) = 100. The result is
        // truncated toward zero.
        return (int) (r * Math.sin(Math.PI * (a & 255) / 128));
    }

    public static int cos(long r, int a) {
        return (int) (r * Math.cos(Math.PI * (a & 255) / 128));
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }
}
