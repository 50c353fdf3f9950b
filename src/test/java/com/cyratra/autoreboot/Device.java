package com.cyratra.autoreboot;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/** Plays the device around the app, as the tests and the start need it. */
final class Device {

    private Device() {
    }

    /** Device clock at the machine's time, then settings(). */
    static Application prepare() {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        return settings();
    }

    /** Automatic time off, SNTP at this machine, Wi-Fi up. */
    static Application settings() {
        Application application = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(application.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Settings.Global.putString(application.getContentResolver(), "ntp_server", "127.0.0.1");
        network(ConnectivityManager.TYPE_WIFI);
        return application;
    }

    /** Makes a connected network of the given type active, or none for a negative type. */
    static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Sends a broadcast as the system does and lets it be delivered. */
    static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a default time zone in which the machine's clock reads about half past the given hour. */
    static ZoneOffset localHour(int hour) {
        long minutes = (hour * 60 + 30 - new Date().getTime() / 60_000 % 1440 + 1440 + 720) % 1440 - 720;
        ZoneOffset offset = ZoneOffset.ofTotalSeconds((int) minutes * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(offset));
        return offset;
    }

    /** How many broadcasts with the action were sent so far. */
    static long sent(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).count();
    }

    static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static int autoTime() throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME);
    }
}
