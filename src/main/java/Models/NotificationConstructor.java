package Models;

/**
 * One notice from json_notice. color is local display state, "white" or "grey", and is changed by
 * NotificationAdapter as the notice is read. expiry_date is taken but not kept: nothing reads it.
 */
public class NotificationConstructor {

    private String type;
    private String title;
    private String message;
    private String created_on;
    private String top_image;
    private String top_image_thumb;
    private String id;
    private String readstatus;
    private String color;

    public NotificationConstructor(String type, String title, String message, String created_on, String expiry_date, String top_image, String top_image_thumb, String id, String readstatus, String color) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.created_on = created_on;
        this.top_image = top_image;
        this.top_image_thumb = top_image_thumb;
        this.id = id;
        this.readstatus = readstatus;
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_on() {
        return created_on;
    }

    public String getTop_image() {
        return top_image;
    }

    public String getTop_image_thumb() {
        return top_image_thumb;
    }

    public String getId() {
        return id;
    }

    public String getReadstatus() {
        return readstatus;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
