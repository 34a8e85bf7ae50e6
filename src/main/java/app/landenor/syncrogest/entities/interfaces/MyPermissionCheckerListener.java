package app.landenor.syncrogest.entities.interfaces;

/**
 * Listener for Permission Check
 */
public interface MyPermissionCheckerListener {
    /**
     * Outcome of a permission request: accept when granted, refused otherwise.
     */
    void permissionAccept();

    void permissionRefused();
}
