/*
 * Holds a toolbar item's title with selected and enabled flags, all public and changeable.
 */
package ir.drararia.SmartQuran2.model;

public class ToolbarActionItem {
    public boolean Selected;
    public boolean Enabled;
    public String Title;
    public ToolbarActionItem(String title, boolean selected, boolean enabled) {
        Title=title;
        Selected=selected;
        Enabled=enabled;
    }
}
