/*
 * A background service that owns the push command queue and feeds it from a single worker thread.
 * onStartCommand turns each incoming Intent into a Message for a Handler on its own HandlerThread,
 * so mProtocal.addRequest and mProtocal.handle run on that thread. Every message ends with
 * mProtocal.handle(). A shared Ping resent every 30 seconds keeps that loop running even when
 * nothing else arrives. The service is sticky, restarts itself from onDestroy while push is on,
 * and below API 26 runs in the foreground.
 */
package com.elvano.push;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.command.Command;
import com.elvano.push.command.CommandHandler;
import com.elvano.push.command.Ping;
import com.elvano.push.command.StateCommand;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

public class PushService extends Service {

    /**
     * Command queue and processor. Requests are added and handled on the handler thread, but
     * packetReceived is called from onStartCommand.
     */
    private CommandHandler mProtocal;

    private Looper mLooper;

    private Handler mHander;

    /**
     * A single Ping reused for every keepalive. removeMessages matches queued messages by this
     * object, so it must stay the same instance.
     */
    private Ping mPing;

    /**
     * Message codes for the handler. MSG_WHAT_CONN has no case in the switch, so it only leads to
     * mProtocal.handle().
     */
    private static final int MSG_WHAT_SEND = 4;
    private static final int MSG_WHAT_RECEIVE = 6;
    private static final int MSG_WHAT_CONN = 2;
    private static final int MSG_WHAT_PUSH_STATE = 8;

    /**
     * Actions and extra keys shared with PushInterface. onStartCommand compares actions ignoring
     * case.
     */
    public static final String ACTION_SEND_PACKET = "com.elvano.push.action.send";
    public static final String ACTION_RECEIVE_PACKET = "com.elvano.push.action.receive";
    public static final String ACTION_PUSH_STATE = "com.elvano.push.action.push.state";
    public static final String KEY_SEND_PACKET = "sendPacket";
    public static final String KEY_RECEIVE_PACKET = "receivePacket";
    public static final String KEY_SET_PUSH_STATE = "setPushState";
    public static final String KEY_SET_IP = "setIpPort";
    public static final int NOTICE_ID = Integer.MAX_VALUE;

    /**
     * Runs every message on the handler thread. Exceptions are printed, so one bad command does
     * not end the looper. It returns true to mark a message handled.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            boolean ret = true;
            try {
                switch (msg.what) {
                case MSG_WHAT_SEND:
                    // Keeps at most one pending ping. Removing the queued ping before rescheduling
                    // means any send restarts the 30 second ping timer, and the rescheduled
                    // message always carries mPing.
                    mHander.removeMessages(MSG_WHAT_SEND, mPing);
                    mProtocal.addRequest((Command) msg.obj);
                    mHander.sendMessageDelayed(Message.obtain(mHander, MSG_WHAT_SEND, mPing), 30 * 1000);
                    break;

                case MSG_WHAT_RECEIVE:
                    // onStartCommand has already handed the packet to mProtocal.packetReceived.
                    break;
                case MSG_WHAT_PUSH_STATE:

                    StateCommand request = (StateCommand) msg.obj;
                    LogUtils.print("service request.isPushState():" + request.isPushState());

                    // The state is persisted even when the service then stops, and queued so that
                    // handle() below disconnects on false. A false return also passes the message to
                    // the Handler's own handleMessage.
                    Tools.setPushState(PushService.this, request.isPushState());
                    mProtocal.addRequest(request);
                    if (!request.isPushState()) {
                        stopSelf();
                        ret = false;
                    }

                    break;
                }

                // Runs after every message, including connect messages and received packets, so
                // this is where queued commands are actually processed.
                mProtocal.handle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    };

    /**
     * @see android.app.Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(final Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            LogUtils.print("service onCreate:"+getPackageName());
            // The queue and the ping exist before the handler, and startPing comes last, so the
            // first queued message finds all three ready.
            mProtocal = new CommandHandler(this);
            mPing = new Ping();
            HandlerThread handlerThread = new HandlerThread("UPushService");
            handlerThread.start();
            mLooper = handlerThread.getLooper();
            // Messages go to mCallback and run on the UPushService thread, not on the main thread.
            mHander = new Handler(mLooper, mCallback);
            // Starts the ping cycle. The first MSG_WHAT_SEND carries mPing and reschedules itself
            // every 30 seconds.
            startPing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Below API 26 the service goes to the foreground with id NOTICE_ID. From API 18 the
        // notification title is the application label.
        if (Build.VERSION.SDK_INT < 26) {
            if (Build.VERSION.SDK_INT >= 18) {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
                startForeground(NOTICE_ID, builder.build());
            } else {
                startForeground(NOTICE_ID, new Notification());
            }
            // Started only on this pre-26 path, right after the service goes to the foreground.
            startService(new Intent(this, StopForwardService.class));
        }

    }

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.print("PushService onDestroy");
        // Only send and receive messages are removed before the looper quits. The service then
        // asks to be started again, unless push is turned off.
        mHander.removeMessages(MSG_WHAT_SEND);
        mHander.removeMessages(MSG_WHAT_RECEIVE);
        if (mLooper != null) mLooper.quit();	
        try {
            // Reads the stored flag, which setPushState and the MSG_WHAT_PUSH_STATE case both
            // write before stopSelf can run.
            if (Tools.getPushState(this)) {
                Intent intent = new Intent(this, PushService.class);
                startService(intent);
            }
        }
        catch (Exception e) {
            LogUtils.print("PushService onDestroy exception:"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void startPing() {
        // Posts to mHander, so it must only be called after mHander is created.
        Message.obtain(mHander, MSG_WHAT_SEND, mPing).sendToTarget();
    }

    /**
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtils.print("service onStartCommand");
        try {
            // A null intent is what the system delivers when it recreates this START_STICKY
            // service. That case and any action-less start become a connect message.
            if (intent == null || intent.getAction() == null) {
                Message.obtain(mHander, MSG_WHAT_CONN).sendToTarget();
            } else {

                String action = intent.getAction();

                if (ACTION_SEND_PACKET.equalsIgnoreCase(action)) {
                    // A send request with no packet extra is dropped.
                    if (intent.getSerializableExtra(KEY_SEND_PACKET) != null) {
                        Command request = (Command) intent.getSerializableExtra(KEY_SEND_PACKET);
                        Message.obtain(mHander, MSG_WHAT_SEND, request).sendToTarget();
                    }

                } else if (ACTION_RECEIVE_PACKET.equalsIgnoreCase(action)) {
                    AbstractApolloIOPacket packet = (AbstractApolloIOPacket) intent.getSerializableExtra(KEY_RECEIVE_PACKET);
                    // packetReceived runs here on the main thread, before the handler sees the
                    // message.
                    mProtocal.packetReceived(packet);
                    Message.obtain(mHander, MSG_WHAT_RECEIVE, packet).sendToTarget();
                } else if (ACTION_PUSH_STATE.equalsIgnoreCase(action)) {
                    StateCommand request = (StateCommand) intent.getSerializableExtra(KEY_SET_PUSH_STATE);
                    Message.obtain(mHander, MSG_WHAT_PUSH_STATE, request).sendToTarget();
                }
            }
        } catch (Exception e) {
            LogUtils.print("service onStartCommand:"+e.getMessage());
        }
        // Sticky, so after the system kills the process it recreates the service and calls this
        // method with a null intent.
        return Service.START_STICKY;
    }

    /**
     * Returns true only when Tools.getFirstPushServiceInSystem names this app's package. An empty
     * result or any exception gives false.
     */
    private boolean isFirstService() {
        try {
            String packageName = Tools.getFirstPushServiceInSystem(PushService.this);
            if (!TextUtils.isEmpty(packageName) && getPackageName().equals(packageName)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
