/*
 * Holds one dialog row: its title, selected and enabled flags, and an image id, all public fields
 * set by the constructor.
 */
package ir.drararia.SmartQuran2.model;

public class DialogItem {
    public String Title;
    public boolean Selected;
    public boolean Enabled;
    public Integer imgId;

    public DialogItem(String Title, boolean Selected, boolean Enabled, Integer imgId) {
        this.Title = Title;
        this.Selected = Selected;
        this.Enabled = Enabled;
        this.imgId = imgId;
    }
}
