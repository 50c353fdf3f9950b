/*
 * Forwards reboot events from this app to an external app over an AIDL binder. The single instance
 * is built eagerly; it resolves the first service that answers AUTO_REBOOT_ACTION, binds to it and
 * keeps the returned OnAutoReboot proxy in mAutoReboot. Each IonAutoReboot method calls through
 * that proxy when connected; otherwise it starts another bind and logs the miss. Only
 * onRebootComplete is remembered through isCallBackRebootComplete and replayed by
 * onServiceConnected once the bind succeeds. The other two events are dropped if no connection
 * exists when they are called.
 */
package com.cyratra.autoreboot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyratra.autoreboot.log.EventLog;
import com.cyratra.autoreboot.log.EventLogManager;

import java.util.List;

/**
 * 实现aidl的接口让外部的app来进行回调操作
 */
public class AutoReboot implements IonAutoReboot {

    private static final String TAG = AutoReboot.class.getName();
    /**
     * 静态实例
     */
    private static final IonAutoReboot instance = new AutoReboot();

    /**
     * 绑定服务的action
     */
    private static final String AUTO_REBOOT_ACTION = "com.cyratra.action.Auto_Reboot";

    /**
     * Persistent event log used alongside logcat to record connection changes and the outcome of
     * each remote call.
     */
    private EventLog mEventLog = null;
    /**
     * 外部app的aidl接口
     */
    private OnAutoReboot mAutoReboot = null;
    /**
     * 上下文
     */
    private Context mContext = null;

    /**
     * 服务连接后是否需要回调开机完成
     */
    private boolean isCallBackRebootComplete = false;

    /**
     * 构造函数
     */
    private AutoReboot() {
        // Relies on AutoRebootApplication.onCreate having already run, because getInstance returns
        // null until then and the bind below needs this context.
        mContext = AutoRebootApplication.getInstance();
        mEventLog = EventLogManager.getInstance();
        // Field initializers run before this constructor body, so the connection callback already
        // exists when the bind is started here.
        bindService();
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static IonAutoReboot getInstance() {
        return instance;
    }

    /**
     * 监听aidl服务连接状态
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "服务连接成功");
            mEventLog.d(TAG, "服务连接成功");
            // Turns the raw binder into the OnAutoReboot proxy; from now on the three forwarding
            // methods call through it instead of rebinding.
            mAutoReboot = OnAutoReboot.Stub.asInterface(service);
            // Replays a boot-complete event that arrived before the connection existed;
            // onRebootComplete clears the flag once the remote call succeeds.
            if (isCallBackRebootComplete) {
                onRebootComplete();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "连接断开:" + name);
            mEventLog.d(TAG, "连接断开:" + name);
            // Clearing the proxy makes the next forwarded event start a fresh bind.
            mAutoReboot = null;
        }
    };

    /**
     * 绑定服务
     */
    private void bindService() {

        final Intent intent = new Intent();
        intent.setAction(AUTO_REBOOT_ACTION);
        // bindService needs an explicit component, so the bare action is first resolved to a
        // concrete service.
        Intent explicitIntent = createAIDLIntent(mContext, intent);
        if (explicitIntent != null) {
            // BIND_AUTO_CREATE starts the remote service if it is not running; the proxy arrives
            // later in onServiceConnected, not here.
            mContext.bindService(explicitIntent, connection, Context.BIND_AUTO_CREATE);
        } else {
            mEventLog.d(TAG, "更新aidl的服务没有运行或出现异常不能连接成功");
        }
    }

    /**
     * 隐式启动生成ComponentName(启动的服务的Intent,ComponentName)
     *
     * @param context
     * @param implicitIntent
     * @return
     */
    private Intent createAIDLIntent(Context context, Intent implicitIntent) {
        // 找到所有匹配该action的Service
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // When several services match the action, the package manager's first entry is used; no
        // match yields null and the caller only logs.
        if (resolveInfoList != null && resolveInfoList.size() >= 1) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            String className = resolveInfo.serviceInfo.name;
            String packageName = resolveInfo.serviceInfo.packageName;
            // 参数1：包名
            // 参数2：包名加上包下的具体类名
            ComponentName component = new ComponentName(packageName, className);
            Intent returnIntent = new Intent(implicitIntent);
            returnIntent.setComponent(component);
            return returnIntent;
        } else {
            return null;
        }
    }

    @Override
    public void onAutoReboot() {
        if (mAutoReboot != null) {
            try {
                mAutoReboot.onAutoReboot();
                mEventLog.d(TAG, "调用onAutoReboot完成");
            } catch (RemoteException remoteException) {
                mEventLog.d(TAG, "调用onAutoReboot出现异常：" + remoteException.toString());
                remoteException.printStackTrace();
            }
        } else {
            // A missed onAutoReboot is not queued: this only starts a bind so that a later event
            // can be delivered.
            bindService();
            mEventLog.d(TAG, "更新播放器的aidl没有连接:onAutoReboot");
        }
    }

    @Override
    public void onCancelAutoReboot() {
        if (mAutoReboot != null) {
            try {
                mAutoReboot.onCancelAutoReboot();
                mEventLog.d(TAG, "调用onCancelAutoReboot完成");
            } catch (RemoteException remoteException) {
                mEventLog.d(TAG, "调用onCancelAutoReboot出现异常：" + remoteException.toString());
                remoteException.printStackTrace();
            }
        } else {
            bindService();
            mEventLog.d(TAG, "更新播放器的aidl没有连接:onCancelAutoReboot");
        }
    }

    @Override
    public void onRebootComplete() {
        if (mAutoReboot != null) {
            try {
                mAutoReboot.onRebootComplete();
                // Cleared only after a successful remote call; a RemoteException marks the event
                // as pending so onServiceConnected replays it after the reconnect.
                isCallBackRebootComplete = false;
                mEventLog.d(TAG, "调用onRebootComplete完成");
            } catch (RemoteException remoteException) {
                isCallBackRebootComplete = true;
                mEventLog.d(TAG, "调用onRebootComplete出现异常：" + remoteException.toString());
                remoteException.printStackTrace();
            }
        } else {
            // Marks the event as pending so onServiceConnected replays it once the bind finishes.
            isCallBackRebootComplete = true;
            bindService();
            mEventLog.d(TAG, "更新播放器的aidl没有连接:onRebootComplete");
        }
    }
}
