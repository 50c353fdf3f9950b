/*
 * Stand-in for the player app's service, which is outside code. It answers the action
 * com.cyratra.action.Auto_Reboot under Robolectric and records and prints each OnAutoReboot call
 * it gets.
 */
package player;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.cyratra.autoreboot.OnAutoReboot;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class PlayerService extends OnAutoReboot.Stub {

    public static final ComponentName COMPONENT =
            new ComponentName("com.cyratra.music", "com.cyratra.music.PlayerService");

    public final List<String> calls = new ArrayList<>();

    /** Registers this service as the one that resolves and binds for the player's action. */
    public PlayerService register(Application application) {
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        shadowOf(application.getPackageManager()).addIntentFilterForService(COMPONENT,
                new IntentFilter("com.cyratra.action.Auto_Reboot"));
        shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT, this);
        return this;
    }

    @Override
    public void onAutoReboot() {
        record("onAutoReboot");
    }

    @Override
    public void onCancelAutoReboot() {
        record("onCancelAutoReboot");
    }

    @Override
    public void onRebootComplete() {
        record("onRebootComplete");
    }

    private void record(String call) {
        calls.add(call);
        System.out.println("player got " + call);
    }
}
