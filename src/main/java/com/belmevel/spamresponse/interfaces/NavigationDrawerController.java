package com.belmevel.spamresponse.interfaces;

/**
 * Interface to lock or unlock nav drawer dynamically
 */
public interface NavigationDrawerController {
    /**
     * Stops the user from opening the drawer until unlockDrawer is called.
     */
    void lockDrawer();
    void unlockDrawer();
}
