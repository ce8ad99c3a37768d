/*
 * Holds one task's fields for display and storage; most fields have a getter and a setter.
 * task_time and reason can be set only through the history constructor, and _id only through the
 * int constructor or set_id. The int constructor delegates to the String one, passing null for
 * task_time and reason, then fills _id and creation_time, which the String constructor leaves
 * unset. acceptime, comment and completedtime are set by no constructor and stay null until their
 * setters are called.
 */
package Models;

/**
 * One task as listed by the server or read back from DBNewTask / DBPendingTask. Every value is kept
 * as a String except the local row id _id. The two 15-argument constructors differ only in the type
 * of the first argument: the int one is used for new and pending tasks, the String one for history.
 */
public class TaskModel {

    /**
     * Local row id. It is 0 for objects built with the String or no-argument constructor, and it
     * has a setter but no getter here.
     */
    private int _id;
    private String id;
    private String mobile;
    private String intime;
    private String outtime;
    private String workdetails;
    private String radius;
    private String location;
    private String latitude;
    /**
     * The misspelling longitiude is carried into the getter and setter names, so callers must use
     * the same spelling.
     */
    private String longitiude;
    private String status;
    private String task_type;
    private String name;
    private String priority;
    private String creation_time;
    private String acceptime;
    private String comment;
    private String completedtime;
    private String task_time;
    private String reason;

    public TaskModel() {
    }

    /**
     * New and pending tasks; task_time and reason stay null.
     */
    public TaskModel(int _id, String id, String mobile, String intime, String outtime, String workdetails, String location, String radius, String latitude, String longitiude, String status, String task_type, String name, String priority, String creation_time) {
        // In this delegated call, null fills the task_time slot (11th) and the reason slot (13th),
        // so task_type and name must stay at the 12th and 14th positions to land in the right
        // fields. The int constructor ends with creation_time, where the String one ends with
        // priority.
        this(id, mobile, intime, outtime, workdetails, location, radius, latitude, longitiude, status, null, task_type, null, name, priority);
        this._id = _id;
        // creation_time is assigned after the delegation because the String constructor has no
        // parameter for it.
        this.creation_time = creation_time;
    }

    /**
     * Finished tasks from the history list; reason holds the server's remarks_task.
     */
    public TaskModel(String id, String mobile, String intime, String outtime, String workdetails, String location, String radius, String latitude, String longitiude, String status, String task_time, String task_type, String reason, String name, String priority) {
        // Parameters are assigned one to one. Both constructors take location before radius, the
        // reverse of the field order, so callers must follow the parameter list.
        this.id = id;
        this.mobile = mobile;
        this.intime = intime;
        this.outtime = outtime;
        this.workdetails = workdetails;
        this.location = location;
        this.radius = radius;
        this.latitude = latitude;
        this.longitiude = longitiude;
        this.status = status;
        this.task_time = task_time;
        this.task_type = task_type;
        this.reason = reason;
        this.name = name;
        this.priority = priority;
    }

    /**
     * The only way to change the local row id after construction.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getOuttime() {
        return outtime;
    }

    public void setOuttime(String outtime) {
        this.outtime = outtime;
    }

    public String getWorkdetails() {
        return workdetails;
    }

    public void setWorkdetails(String workdetails) {
        this.workdetails = workdetails;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitiude() {
        return longitiude;
    }

    public void setLongitiude(String longitiude) {
        this.longitiude = longitiude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getAcceptime() {
        return acceptime;
    }

    public void setAcceptime(String acceptime) {
        this.acceptime = acceptime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCompletedtime() {
        return completedtime;
    }

    public void setCompletedtime(String completedtime) {
        this.completedtime = completedtime;
    }

    /**
     * This field and reason are read-only. They are null for tasks built with the int or
     * no-argument constructor.
     */
    public String getTask_time() {
        return task_time;
    }

    public String getReason() {
        return reason;
    }
}
