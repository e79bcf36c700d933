package com.minolia.mqd;

import android.provider.Settings;

import com.alipay.sdk.app.TestPayer;
import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.net.ApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowBuild;

/**
 * Robolectric's application in place of the manifest's MqdApplication (found by its name). It makes
 * the start a device's later start: phone Build values, the replacement server running (or the one
 * given with -Dmqd.api=URL) and the API base URL setting stored, all before the app's own start-up.
 */
public class TestMqdApplication extends MqdApplication {
    /** The server's stdout: the listen line and the "[sms] ..." lines. */
    public final List<String> serverOut = new CopyOnWriteArrayList<>();
    /** The server's request log (its stderr), one line per request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public Process server;
    public File stateFile;
    public String apiBase;

    @Override
    public void onCreate() {
        ShadowBuild.setFingerprint("minolia/phone/phone:15/AP3A.241105.008/12485168:user/release-keys");
        ShadowBuild.setModel("MQ Phone 15");
        ShadowBuild.setManufacturer("Minolia");
        ShadowBuild.setBrand("minolia");
        ShadowBuild.setDevice("phone");
        ShadowBuild.setProduct("phone");
        ShadowBuild.setHardware("qcom");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9b7d3e4c60");
        // Static client state survives between tests in one sandbox: start each test signed out.
        ApiClient.setAuthToken("");
        TestPayer.setPays(false);
        String given = System.getProperty("mqd.api", "");
        apiBase = given.isEmpty() ? startServer(0) : given;
        new AppPreferences(this).setApiBaseUrl(apiBase);
        super.onCreate();
    }

    /** Starts the replacement server on the port (0 = a free one) with this test's state file; returns its API base. */
    public String startServer(int port) {
        try {
            if (stateFile == null) {
                stateFile = File.createTempFile("mqd-state", ".json");
                stateFile.delete();
            }
            server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port),
                    "--state", stateFile.getPath()).start();
            BufferedReader out = reader(server.getInputStream());
            String first = out.readLine();
            Matcher m = Pattern.compile("(http://\\S+/api/)").matcher(String.valueOf(first));
            if (!m.find()) {
                throw new IllegalStateException("server did not start: " + first);
            }
            collect(out, serverOut);
            collect(reader(server.getErrorStream()), requests);
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BufferedReader reader(InputStream in) {
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private static void collect(BufferedReader in, List<String> into) {
        Thread t = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    into.add(line);
                }
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
