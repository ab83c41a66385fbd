/*
 * Edge treatment marked Cloneable that carries five public float fields: start and end coordinates
 * plus a radius.
 */
package app.bottomappbar;

import com.google.android.material.shape.EdgeTreatment;

public final class EdgeTreatmentState extends EdgeTreatment implements Cloneable {
    public float endX;
    public float endY;
    public float radius;
    public float startX;
    public float startY;
}
