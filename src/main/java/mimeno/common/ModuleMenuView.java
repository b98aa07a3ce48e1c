package mimeno.common;

import java.util.ArrayList;

/** One entry of the main screen's module menu with its sub-entries. */
public class ModuleMenuView {
    public static class DrawerMenu {
        public int iconResourceId;
        public String title;

        public DrawerMenu(int iconResourceId, String title) {
            this.iconResourceId = iconResourceId;
            this.title = title;
        }
    }

    public DrawerMenu drawerMenu;
    public ArrayList<DrawerMenu> subMenus;

    public ModuleMenuView(DrawerMenu drawerMenu, ArrayList<DrawerMenu> subMenus) {
        this.drawerMenu = drawerMenu;
        this.subMenus = subMenus;
    }
}
