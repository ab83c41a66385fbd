package app.nas.preference;

/**
 * Receives the end of a NAS-preference update on the handler's thread. state: 1 check failed,
 * 2 update failed, 3 no update needed, 4 update completed.
 */
public interface UpdateListener {
    void showResult(int state);
}
