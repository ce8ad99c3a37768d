package com.norrerio.csc;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.location.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.*;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for one run of the app under Robolectric. It grants the permissions the manifest
 * asks for (and answers the app's permission requests as a user tapping Allow), sets the device position from
 * -Dlocation=lat,lng, launches the launcher activity, follows every activity a screen starts and runs every service
 * the app starts, performs the steps in -Dsteps (separated by ';': type &lt;view id&gt; &lt;text&gt;, tap &lt;view
 * id&gt;, tab [&lt;view id&gt;] &lt;index&gt;, menu &lt;item id&gt;, wait &lt;ms&gt;, back, sms &lt;mobile&gt;, net off|on, launch) and
 * after each prints the screen and writes it as a PNG under target/screens/. "type" on a spinner chooses the item with
 * that text; "type &lt;view id&gt; sms:&lt;mobile&gt;" types the code of the last SMS sent to another phone (a VLE reading it
 * out). "sms" plays the phone's radio: it fetches the last SMS the back-end stand-in sent to that number
 * (&lt;host&gt;/sms?to=, host from csc.api) and delivers it to the app as an incoming SMS. Run by name only:
 * mvn -q test -Dtest=StartApp -Dcsc.api=http://127.0.0.1:8080/csc/mobile_api/ -Dlocation=28.61,77.20
 * -Dsteps="type edit_mobile 9876543210;tap btn_login;sms 9876543210;wait 1000"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private NetworkInfo[] networks;
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private ShadowLocationManager gps;
    private Location fix;
    private long fixAt;
    private int toasts, shots, starts;

    @Test
    public void start() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // bindService creates the real service and hands its onBind binder over, as a device does.
        System.setProperty("robolectric.bindRealServices", "true");
        // The device creates the manifest's content providers (Picasso's among them) as the app starts.
        for (ProviderInfo p : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String[] where = System.getProperty("location", "").split(",");
        if (where.length == 2) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(where[0].trim()));
            fix.setLongitude(Double.parseDouble(where[1].trim()));
            fix.setAccuracy(5f);
            sendFix();
        }
        File[] old = new File("target/screens").listFiles();
        for (File f : old == null ? new File[0] : old) f.delete(); // only this run's screens stay
        System.out.println("== launch");
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(0, 500);
        print();
        System.out.println("== after the splash");
        settle(4000, 3000);
        print();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("== " + step.trim());
            perform(step.trim().split(" ", 3));
            print();
        }
    }

    private void perform(String[] w) throws Exception {
        switch (w[0]) {
            case "type":
                View v = find(w[1]);
                String text = w.length > 2 ? w[2] : "";
                // "sms:<mobile>": the code of the last SMS to another phone, as its owner reads it out
                if (text.startsWith("sms:")) text = lastSms(text.substring(4)).replaceAll("\\D*(\\d{4}).*", "$1");
                if (v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    for (int i = 0; i < list.getCount(); i++) {
                        if (String.valueOf(list.getItemAtPosition(i)).equals(text)) list.setSelection(i);
                    }
                } else {
                    ((TextView) v).setText(text);
                }
                break;
            case "tap":
                View t = find(w[1]);
                if (t.isEnabled()) t.performClick();
                else System.out.println("  (" + w[1] + " is disabled)");
                break;
            case "tab":
                TabLayout tabs = w.length > 2 ? (TabLayout) find(w[1]) : first(top().getWindow().getDecorView(), TabLayout.class);
                tabs.getTabAt(Integer.parseInt(w[w.length - 1])).select();
                break;
            case "menu":
                Toolbar bar = first(top().getWindow().getDecorView(), Toolbar.class);
                MenuItem item = bar == null ? null : bar.getMenu().findItem(id(w[1]));
                if (item == null || !bar.getMenu().performIdentifierAction(item.getItemId(), 0)) {
                    System.out.println("  (no menu item " + w[1] + ")");
                }
                break;
            case "wait":
                settle(Long.parseLong(w[1]), Math.min(Long.parseLong(w[1]), 3000));
                return;
            case "sms":
                String sms = lastSms(w[1]);
                System.out.println("  SMS in: " + sms);
                app.sendBroadcast(smsReceived(w[1], sms));
                break;
            case "net":
                // the device's connection goes off or comes back ("net off", "net on")
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (networks == null) networks = cm.getAllNetworkInfo();
                boolean on = w[1].equals("on");
                for (NetworkInfo n : networks) shadowOf(cm).setNetworkInfo(n.getType(), on ? n : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
                shadowOf(cm).setDefaultNetworkActive(on);
                break;
            case "launch":
                // the app is ended (its screens and services) and started again from the launcher
                while (!stack.isEmpty()) stack.pop().close();
                for (ServiceController<?> c : services.values()) c.destroy();
                services.clear();
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                settle(4000, 3000);
                break;
            case "back":
                List<Dialog> dialogs = dialogs(top());
                if (dialogs.isEmpty()) top().onBackPressed();
                else dialogs.get(dialogs.size() - 1).onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + String.join(" ", w));
        }
        settle(1500, 1500);
    }

    /** The last SMS the back-end stand-in sent to that number. */
    private static String lastSms(String to) throws Exception {
        try (InputStream in = java.net.URI.create(System.getProperty("csc.api")).resolve("/sms?to=" + to).toURL().openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("text");
        }
    }

    /** Runs the main looper through fakeMs of device time over realMs of real time, so worker threads can answer. */
    private void settle(long fakeMs, long realMs) throws Exception {
        int rounds = (int) Math.max(1, realMs / 50);
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fakeMs / rounds));
            if (fix != null && SystemClock.uptimeMillis() - fixAt >= 1000) sendFix();
            follow();
            Thread.sleep(realMs / rounds);
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** A device at rest: the same position from both providers, about once a second of device time. */
    private void sendFix() {
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(fix);
            l.setProvider(provider);
            gps.simulateLocation(l);
        }
        fixAt = SystemClock.uptimeMillis();
    }

    /** The SMS_RECEIVED broadcast of an incoming text, as the radio hands it over: one PDU, no service centre. */
    static Intent smsReceived(String to, String text) {
        SmsMessage.SubmitPdu sent = SmsMessage.getSubmitPdu(null, to, text, false);
        byte[] pdu = new byte[sent.encodedMessage.length + 1];
        System.arraycopy(sent.encodedMessage, 0, pdu, 1, sent.encodedMessage.length);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu})
                .putExtra("format", SmsMessage.FORMAT_3GPP);
    }

    /**
     * Runs the services the app started (one already running is left as it is) and ends those it stopped, answers permission requests with what
     * is granted, opens the activities the screens started, and closes the ones that finished.
     */
    private void follow() throws Exception {
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<?> running = services.get(s.getComponent().getClassName());
            if (running != null && !shadowOf(running.get()).isStoppedBySelf()) continue;
            Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("  service: " + cls.getSimpleName());
            services.put(cls.getName(), Robolectric.buildService(cls, s).create().startCommand(0, ++starts));
        }
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> stopped = services.remove(s.getComponent().getClassName());
            if (stopped != null) stopped.destroy();
        }
        // the services running, as ActivityManager reports them to the app
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        services.forEach((name, c) -> {
            if (shadowOf(c.get()).isStoppedBySelf()) return;
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        });
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        ShadowActivity.PermissionsRequest ask = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
        if (ask != null && answered.add(ask)) {
            int[] results = new int[ask.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) results[i] = app.checkSelfPermission(ask.requestedPermissions[i]);
            top().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) open(next);
        ActivityController<?> top = stack.peek();
        stack.removeIf(c -> {
            if (!c.get().isFinishing()) return false;
            c.close();
            return true;
        });
        if (top != stack.peek() && !stack.isEmpty()) stack.peek().restart().resume();
    }

    private void open(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        ResolveInfo r = cn == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (r != null) cn = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            System.out.println("  -> outside the app: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().close();
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent).setup());
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("the app has no screen open");
        return stack.peek().get();
    }

    /** The dialogs showing over the activity, oldest first. */
    private static List<Dialog> dialogs(Activity a) {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == a) list.add(d);
        }
        return list;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no view id " + name);
        return id;
    }

    /** The shown view with that id, looked for in the dialogs first (newest first), then in the activity. */
    private View find(String name) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs(top())) roots.add(0, d.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View v = first(root, View.class, id(name));
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + name + " on the screen");
    }

    private static <T> T first(View v, Class<T> type) {
        return first(v, type, 0);
    }

    /** The first shown view of that type (and id, unless 0), depth first. */
    private static <T> T first(View v, Class<T> type, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && (id == 0 || v.getId() == id)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type, id);
            if (found != null) return found;
        }
        return null;
    }

    /** Prints the new toasts and the screen (activity, texts, fields, buttons, menu, dialogs) and writes its PNG. */
    private void print() throws Exception {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        if (stack.isEmpty()) {
            System.out.println("(the app has no screen open)");
            return;
        }
        Activity a = top();
        System.out.println("screen: " + a.getClass().getSimpleName());
        View root = a.getWindow().getDecorView();
        walk(root);
        Toolbar bar = first(root, Toolbar.class);
        for (int i = 0; bar != null && i < bar.getMenu().size(); i++) {
            MenuItem item = bar.getMenu().getItem(i);
            if (item.isVisible()) System.out.println("  menu " + name(item.getItemId()) + ": " + item.getTitle());
        }
        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        root.draw(canvas);
        for (Dialog d : dialogs(a)) {
            System.out.println("dialog: " + d.getClass().getSimpleName());
            View dv = d.getWindow().getDecorView();
            walk(dv);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((png.getWidth() - dv.getWidth()) / 2f, (png.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens", String.format("%02d-%s.png", shots++, a.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + file);
    }

    private void walk(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v.getId());
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("  field " + id + ": \"" + e.getText() + "\"" + (e.length() == 0 && e.getHint() != null ? " (" + e.getHint() + ")" : ""));
        } else if (v instanceof CompoundButton) {
            System.out.println("  " + (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + id + " " + ((TextView) v).getText());
        } else if (v instanceof Button) {
            System.out.println("  button " + id + ": " + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)"));
        } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            System.out.println("  " + (id.isEmpty() ? "" : id + ": ") + ((TextView) v).getText());
        } else if (v instanceof ImageView && v.hasOnClickListeners() && !id.isEmpty()) {
            System.out.println("  image " + id);
        } else if (v instanceof TabLayout) {
            System.out.println("  tabs " + id + ": " + ((TabLayout) v).getTabCount() + ", selected " + ((TabLayout) v).getSelectedTabPosition());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
    }

    private String name(int id) {
        try {
            return id == View.NO_ID ? "" : app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
