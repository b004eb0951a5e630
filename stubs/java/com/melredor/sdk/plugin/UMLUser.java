// Stand-in for the channel's user SDK plugin: no channel plugin is bundled, so nothing is
// supported and the game shows its own exit dialog.
package com.melredor.sdk.plugin;

public class UMLUser {

    private static UMLUser instance;

    public static UMLUser getInstance() {
        if (instance == null) {
            instance = new UMLUser();
        }
        return instance;
    }

    public boolean isSupport(String method) {
        return false;
    }

    public void exit() {
    }
}
