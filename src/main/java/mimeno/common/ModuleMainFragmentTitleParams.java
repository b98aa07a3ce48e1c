package mimeno.common;

/** The title bar of a module's main screen: its title, logo, background and action icon. */
public class ModuleMainFragmentTitleParams {
    public String title;
    public int actionBarResourceId;
    public int actionBarBackgroundResourceId;
    public int actionBarIconResourceId;
}
