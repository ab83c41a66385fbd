package viewer;

/**
 * The screen that handles the touch actions of its image views (ZoomImageView.touchCallback).
 */
public interface ImageEventListener {
}
