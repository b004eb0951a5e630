package com.melredor.menusdk;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Main thread: adds the menu to the window's decor view once and shows it.
 */
public class MenuViewAttacher implements Runnable {

    public final MLMUSDK mlmusdk;
    public final FrameLayout content;
    public final FrameLayout.LayoutParams params;

    public MenuViewAttacher(MLMUSDK mlmusdk, FrameLayout content, FrameLayout.LayoutParams params) {
        this.mlmusdk = mlmusdk;
        this.content = content;
        this.params = params;
    }

    @Override
    public void run() {
        MainMenu menu = MLMUSDK.getMenu(mlmusdk);
        if (menu.getParent() == null) {
            content.addView(menu, params);
        }
        // After a switch of account the menu is still hidden from when the centre opened.
        menu.setVisibility(View.VISIBLE);
    }
}
