package co.cymedor.model;

/**
 * A row of the type, make, model or feature picker. Only checkable rows (features) keep their own
 * checked state; the others use the list's single choice.
 */
public class VehicleFilterModel {

    private String id;
    private String title;
    private String icon;
    private boolean checked;
    private boolean checkable;

    public VehicleFilterModel(String id, String title, String icon, boolean checked, boolean checkable) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.checked = checked;
        this.checkable = checkable;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The icon URL, or null when the server sent none.
     */
    public String getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCheckable() {
        return checkable;
    }
}
