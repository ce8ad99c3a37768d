/*
 * Carries one status entry as strings, built by one of two constructors for two shapes. One shape
 * is a per-date summary of total, pending, completed and rejected counts with a travel distance;
 * the other is a date paired with a single status. Fields are public, so callers may assign them
 * directly as well as through the setters. Any field the chosen constructor does not take stays
 * null until it is set.
 */
package Models;

public class StatusModel {

   /**
    * Neither constructor sets statustime or statustotaldiastance; only their setters or direct
    * assignment fill them.
    */
   public String statustime;
   public String statustotaldiastance;
   public String status;
   public String statusdate;
   public String statustotal;
   public String statuspending;
   public String statuscompleted;
   public String rejected;
   public String statustraveldistance;



   public String getStatusdate() {
      return statusdate;
   }

   public void setStatusdate(String statusdate) {
      this.statusdate = statusdate;
   }

   public String getStatustotal() {
      return statustotal;
   }

   public String getRejected() {
      return rejected;
   }

   public void setRejected(String rejected) {
      this.rejected = rejected;
   }

   public void setStatustotal(String statustotal) {
      this.statustotal = statustotal;
   }

   public String getStatuspending() {
      return statuspending;
   }

   public void setStatuspending(String statuspending) {
      this.statuspending = statuspending;
   }

   public String getStatuscompleted() {
      return statuscompleted;
   }

   public void setStatuscompleted(String statuscompleted) {
      this.statuscompleted = statuscompleted;
   }

   public String getStatustime() {
      return statustime;
   }

   public void setStatustime(String statustime) {
      this.statustime = statustime;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getStatustraveldistance() {
      return statustraveldistance;
   }

   public void setStatustraveldistance(String statustraveldistance) {
      this.statustraveldistance = statustraveldistance;
   }

   public String getStatustotaldiastance() {
      return statustotaldiastance;
   }

   public void setStatustotaldiastance(String statustotaldiastance) {
      this.statustotaldiastance = statustotaldiastance;
   }

   /**
    * There is no no-argument constructor, so every instance comes from this one or the
    * two-argument form; status, statustime and statustotaldiastance stay null here.
    */
   public StatusModel(String statusdate, String statustotal, String statuspending, String statuscompleted, String rejected, String statustraveldistance) {
      this.statusdate = statusdate;
      this.statustotal = statustotal;
      this.statuspending = statuspending;
      this.statuscompleted = statuscompleted;
      this.rejected = rejected;
      this.statustraveldistance = statustraveldistance;
   }

   /**
    * Date comes first and status second, the reverse of the assignments below; the count and
    * distance fields stay null.
    */
   public StatusModel(String statusdate, String status) {
      this.status = status;
      this.statusdate = statusdate;
   }

   /**
    * Leaves out the rejected field. It includes statustime and statustotaldiastance, which no
    * constructor sets, so they print as null unless assigned.
    */
   @Override
   public String toString() {
      return "StatusModel{" +
              "statusdate='" + statusdate + '\'' +
              ", statustotal='" + statustotal + '\'' +
              ", statuspending='" + statuspending + '\'' +
              ", statuscompleted='" + statuscompleted + '\'' +
              ", statustraveldistance='" + statustraveldistance + '\'' +
              ", statustotaldiastance='" + statustotaldiastance + '\'' +
              ", statustime='" + statustime + '\'' +
              ", status='" + status + '\'' +
              '}';
   }
}
