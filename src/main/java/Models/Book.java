/*
 * Holds one tracking record as plain strings: coordinates, time, a location text, provider,
 * accuracy, speed, bearing, device model, OS version and satellite data, plus an int id and two
 * status labels. Each constructor fills a different subset, and everything it skips stays null,
 * except id, which is 0, and the two status fields, which default to "start" and "stop". No value
 * is parsed or validated, so callers must convert coordinates, accuracy, speed and bearing to
 * numbers themselves.
 */
package Models;

public class Book {

    private int id;
    /**
     * These defaults stay only where a constructor does not assign them: the no-argument
     * constructor keeps both, and the twelve-argument one keeps only stop_status.
     */
    private String start_status = "start";
    private String stop_status = "stop";
    private String tym;
    private String loc;


    private String latt;
    private String lngg;
    private String provider;
    private String acc;
    private String speed;
    private String bearing;
    private String model;
    private String os_version;
    private String satellite;

    /**
     * Leaves every text field null except the two status defaults; id stays 0 until setId is
     * called.
     */
    public Book() {
    }


    /**
     * Overwrites both status defaults, so passing null here clears them; the coordinate and device
     * fields stay null.
     */
    public Book(String tym, String loc, String start_status, String stop_status) {
        this.tym = tym;
        this.loc = loc;
        this.start_status = start_status;
        this.stop_status = stop_status;
    }


    /**
     * Takes start_status but no stop status, so stop_status keeps "stop". The arguments run in a
     * different order from the fields (tym is third, loc fifth), so positional calls must follow
     * this signature.
     */
    public Book(String latt, String lngg, String tym, String provider, String loc, String acc, String start_status, String speed, String bearing, String model, String os_version, String satellite) {
        this.latt = latt;
        this.lngg = lngg;
        this.tym = tym;
        this.provider = provider;
        this.loc = loc;
        this.acc = acc;
        this.start_status = start_status;
        this.speed = speed;
        this.bearing = bearing;
        this.model = model;
        this.os_version = os_version;
        this.satellite = satellite;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getSatellite() {
        return satellite;
    }

    public void setSatellite(String satellite) {
        this.satellite = satellite;
    }

    public String getStart_status() {
        return start_status;
    }

    public void setStart_status(String start_status) {
        this.start_status = start_status;
    }

    public String getStop_status() {
        return stop_status;
    }

    public void setStop_status(String stop_status) {
        this.stop_status = stop_status;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads the latt field; the lat/lng accessor names differ from the latt/lngg fields they back.
     */
    public String getLat() {
        return latt;
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    public void setLat(String latt) {
        this.latt = latt;
    }

    public String getLng() {
        return lngg;
    }

    public void setLng(String lngg) {
        this.lngg = lngg;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getTym() {
        return tym;
    }

    public void setTym(String tym) {
        this.tym = tym;
    }

    /**
     * Covers every field except stop_status, so that value never shows in this text.
     */
    @Override
    public String toString() {
        return "Book{" +
                "id=" + id +
                ", latt='" + latt + '\'' +
                ", lngg='" + lngg + '\'' +
                ", tym='" + tym + '\'' +
                ", provider='" + provider + '\'' +
                ", loc='" + loc + '\'' +
                ", acc='" + acc + '\'' +
                ", start_status='" + start_status + '\'' +
                ", speed='" + speed + '\'' +
                ", bearing='" + bearing + '\'' +
                ", model='" + model + '\'' +
                ", os_version='" + os_version + '\'' +
                ", satellite='" + satellite + '\'' +
                '}';
    }


}
