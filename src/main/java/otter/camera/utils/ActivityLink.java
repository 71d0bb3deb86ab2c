package otter.camera.utils;

/**
 * A labelled entry that ImageAdapter shows in a list or grid.
 */
public class ActivityLink {
    private final String label;

    public ActivityLink(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
