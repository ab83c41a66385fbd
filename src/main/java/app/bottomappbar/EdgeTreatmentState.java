package app.bottomappbar;

import app.shape.BaseEdgeTreatment;

/**
 * Cloneable lets Object.clone() copy these fields instead of throwing CloneNotSupportedException.
 */
public final class EdgeTreatmentState extends BaseEdgeTreatment implements Cloneable {
    public float endX;
    public float endY;
    public float radius;
    public float startX;
    public float startY;
}
