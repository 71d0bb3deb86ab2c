/*
 * Holds one invitation, with every field a string that stays null until its setter runs. The
 * adapter reads name, description and created time for each row, hands the whole object to
 * acceptInvitation, and hands only the id to rejectInvitation.
 */
package otter.camera.model;

/**
 * One shoot invitation as listed by the server.
 */
public class Invitations {
    private String id;
    private String name;
    private String description;
    /**
     * The row shows this string as it is, so any formatting must already be in it.
     */
    private String created_time;
    private String camera_url;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getCamera_url() {
        return camera_url;
    }

    public void setCamera_url(String camera_url) {
        this.camera_url = camera_url;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
