package photo.filter.support.curve;

/**
 * Turns the points of a tone curve into a lookup table with a natural cubic spline.
 */
public class CurveInterpolator {

    /**
     * A 256-entry table whose entry x is the curve's level at x, passing through the points
     * (sorted by x), level with the end points outside them and clamped to 0 to 255.
     */
    public static int[] buildLookupTable(CurvePoint[] points) {
        int n = points.length;
        // second derivatives of the spline at each point, zero at both ends
        double[] secondDerivatives = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (points[i].x - points[i - 1].x) / (points[i + 1].x - points[i - 1].x);
            double p = sig * secondDerivatives[i - 1] + 2;
            secondDerivatives[i] = (sig - 1) / p;
            double slopeChange = (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x)
                    - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
            u[i] = (6 * slopeChange / (points[i + 1].x - points[i - 1].x) - sig * u[i - 1]) / p;
        }
        for (int k = n - 2; k >= 0; k--) {
            secondDerivatives[k] = secondDerivatives[k] * secondDerivatives[k + 1] + u[k];
        }

        int[] table = new int[256];
        int k = 0;
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= points[0].x) {
                y = points[0].y;
            } else if (x >= points[n - 1].x) {
                y = points[n - 1].y;
            } else {
                while (x > points[k + 1].x) {
                    k++;
                }
                double h = points[k + 1].x - points[k].x;
                double a = (points[k + 1].x - x) / h;
                double b = (x - points[k].x) / h;
                y = a * points[k].y + b * points[k + 1].y
                        + ((a * a * a - a) * secondDerivatives[k] + (b * b * b - b) * secondDerivatives[k + 1]) * h * h / 6;
            }
            table[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }
}
