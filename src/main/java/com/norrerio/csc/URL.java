package com.norrerio.csc;

/**
 * Endpoints of the mobile API. Each address appends a script name to BASE_URL, so changing
 * BASE_URL moves every endpoint at once. BASE_URL is taken from the system property "csc.api" when
 * it is set.
 */
public class URL {

        public static final String BASE_URL = System.getProperty("csc.api", "https://api-server.example/csc/mobile_api/");

    public static final String LOGIN_2 = BASE_URL + "get_pin_ver_3.php";

    public static final String VERSION = BASE_URL + "mobile_app_version_ver_2.php";

    public static final String DUTY_STATUS = BASE_URL + "json_duty_testing_ver_2.php";

    public static final String DUTY_STATUS1 = BASE_URL + "json_duty_ver_2.php";

    public static final String TASK_HISTORY = BASE_URL + "get_history_task_list_ver_2.php";

    public static final String NEW_TASK_LIST = BASE_URL + "get_task_list_ver_2.php";

    public static final String NOTIFICATION = BASE_URL + "json_notice_ver_2.php";

    public static final String PENDING_TASK_LIST = BASE_URL + "get_pending_task_list_ver_2.php";

    public static final String TASK_RECEIVE_RESPONSE = BASE_URL + "receive_task_response_ver_2.php";

    public static final String LAT_LONG = BASE_URL + "lat_long_optimize_v1.2.6_ver_2.php";

    public static final String Calender_Data = BASE_URL + "json_all_counts_ver_2.php";

    public static final String Attendance = BASE_URL + "get_attandance_list_ver_2.php";

    public static final String DailyReport = BASE_URL + "daily_report_by_dm.php";

    public static final String READ = BASE_URL + "notification_read_ver_2.php";

    public static final String PIN_CHECK = BASE_URL + "get_pin_check_ver_3.php";


    /**
     * Every request in VerifyNumber sends Username and Password as the "username" and "password"
     * form fields, next to its own parameters. They are read from the system properties "csc.user"
     * and "csc.password" when those are set.
     */
    public static final String Username=System.getProperty("csc.user", "YOUR_API_USERNAME");

    public static final String Password=System.getProperty("csc.password", "YOUR_API_PASSWORD");
}
