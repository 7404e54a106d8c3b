package photo.filter.support.curve;

/**
 * A point of a tone curve: an input level x and the output level y it maps to, both 0 to 255.
 */
public class CurvePoint {
    public float x;
    public float y;

    public CurvePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
