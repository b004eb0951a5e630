package com.melredor.menusdk;

import com.solnomex.utils.ResourceHelper;

/**
 * The menu goes back to the edge and dims; the next tap on it only brings it out.
 */
public class MainMenuSlideIn implements Runnable {

    public final MainMenu menu;

    public MainMenuSlideIn(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.setX(0);
        menu.setImageResource(ResourceHelper.getIdentifier(menu.getContext(), "R.drawable.icon_menu_1"));
        menu.setAlpha(0.5f);
        MainMenu.resetClickState(menu);
    }
}
