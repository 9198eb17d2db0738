/*
 * Runs the VPN as an Android VpnService whose work is done on one worker thread. onStartCommand,
 * onRevoke and onDestroy post connect or disconnect requests through setShouldDisconnect, and
 * run() picks each one up, tears down any current native session and, for a connect, starts the
 * native engine with a new BuilderAdapter, writes its settings and calls initiate. The worker
 * thread starts only once VpnStateService is bound, and every state, error and remediation update
 * goes to that service under mServiceLock. The native side calls back into updateStatus, logHook
 * and the certificate and device getters. BuilderAdapter configures the tunnel, keeping addresses,
 * routes and MTU in a BuilderCache so establishNoDns can rebuild the tunnel without DNS.
 */
package com.selvolio.android.vpn;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.security.KeyChainException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selvolio.android.VpnApplication;
import com.selvolio.android.shared.data.Config;
import com.selvolio.android.shared.data.Installation;
import com.selvolio.android.shared.data.resources.VpnType;
import com.selvolio.android.shared.helper.DeviceTypes;
import com.selvolio.android.shared.helper.api.helper.FlagsPersister;
import com.selvolio.android.shared.helper.extensions.ResourceProvider;
import com.selvolio.android.vpn.background.VpnRestarter;
import com.selvolio.android.vpn.helper.BrowserAppsLister;
import com.selvolio.android.vpn.helper.DisallowedAppsLister;
import com.selvolio.android.vpn.helper.VpnSettingsWriter;
import com.selvolio.android.vpn.imc.ImcState;
import com.selvolio.android.vpn.imc.RemediationInstruction;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The same instance is the body of mConnectionHandler, and run() and setShouldDisconnect wait and
 * notify on this instance's monitor.
 */
public class CharonVpnService extends VpnService implements Runnable {
    public static final String DISCONNECT_VPN = "DISCONNECT_VPN";
    public static final int FOREGROUND_NOTIFICATION_ID = 8854;
    private static final String TAG = CharonVpnService.class.getSimpleName();
    /**
     * Status codes the native side passes to updateStatus. STATE_CERTIFICATE_UNAVAILABLE has no
     * case there, so it falls through to the default branch and is only logged.
     */
    static final int STATE_CHILD_SA_UP = 1;
    static final int STATE_CHILD_SA_DOWN = 2;
    static final int STATE_AUTH_ERROR = 3;
    static final int STATE_PEER_AUTH_ERROR = 4;
    static final int STATE_LOOKUP_ERROR = 5;
    static final int STATE_UNREACHABLE_ERROR = 6;
    static final int STATE_CERTIFICATE_UNAVAILABLE = 7;
    static final int STATE_GENERIC_ERROR = 8;
    private static final String VPN_TYPE = "ikev2-eap";
    public static final String DEFAULT_PASSWORD = "password";

    /**
     * Held as strings because each one goes to VpnSettingsWriter.setValue and then, serialized
     * with the rest, to initiate.
     */
    private static final String VPN_FRAGMENT_SIZE = "1280";
    private static final String VPN_RETRANSMIT_TRIES = "5";
    private static final String VPN_RETRANSMIT_TIMEOUT = "3.0";
    private static final String VPN_RETRANSMIT_BASE = "1.0";
    private static final String VPN_KEEP_ALIVE_INTERVAL = "20";
    private static final String VPN_HALF_OPEN_TIMEOUT = "30";
    private static final String VPN_THREADS = "16";
    private static final String VPN_INIT_LIMIT_HALF_OPEN = "0";
    private static final String VPN_IKESA_LIMIT = "0";
    static {
        // load the strongswan library & dependencies
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below JELLY_BEAN_MR2 each dependency is loaded explicitly and in this order before
            // androidbridge; on later levels only androidbridge is loaded.
            System.loadLibrary("strongswan");
            System.loadLibrary("tncif");
            System.loadLibrary("tnccs");
            System.loadLibrary("imcv");
            System.loadLibrary("hydra");
            System.loadLibrary("charon");
            System.loadLibrary("ipsec");
        }
        System.loadLibrary("androidbridge");
    }

    /**
     * Guards mService, which the binding callbacks write and the setState, setError and
     * remediation paths read from other threads.
     */
    private final Object mServiceLock = new Object();

    private String mLogFile;
    private String mAppDir;
    private String mGateway;

    /** session name set on the VPN builder */
    private String mSessionName;
    /**
     * Together with mUpdated this is the one pending request for run(). Both are written under
     * this object's monitor, and run() clears mUpdated when it takes the request, so several calls
     * before the worker wakes collapse into the last one.
     */
    private volatile boolean mShouldDisconnect;
    private volatile boolean mUpdated;

    private Thread mConnectionHandler;
    /**
     * Set only in onDestroy. When run() handles a disconnect with this set it leaves its loop,
     * which lets onDestroy's join() return.
     */
    private volatile boolean mTerminate;

    /**
     * True from the start of a connect attempt until stopCurrentConnection or an init failure, and
     * it decides whether stopCurrentConnection has anything to tear down.
     */
    private volatile boolean mIsConnecting;
    /**
     * Raised during teardown so that updateStatus ignores CHILD_SA_DOWN and setErrorDisconnect
     * drops errors caused by the teardown itself. It is cleared again when the next connect
     * starts.
     */
    private volatile boolean mIsDisconnecting;

    private VpnStateService mService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mServiceLock) {
                mService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mServiceLock) {
                mService = ((VpnStateService.LocalBinder) service).getService();
            }
            // The worker starts only after mService is set, so its first state updates are not
            // dropped. A request posted by onStartCommand before binding is still handled because
            // mUpdated stays true.
            mConnectionHandler.start();
        }
    };


    /**
     * From O on, a service started this way must call startForeground soon after, which
     * onStartCommand does through checkAndCreateForegroundNotification.
     */
    public static void start(Context context) {
        Intent startIntent = new Intent(context, CharonVpnService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Comes before anything else so the foreground requirement of startForegroundService is
        // met promptly.
        checkAndCreateForegroundNotification();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // A null intent leaves the pending request as it was. An intent without
            // DISCONNECT_VPN, or with it false, counts as a connect request.
            boolean shouldDisconnect = extras != null && extras.getBoolean(DISCONNECT_VPN, false);
            setShouldDisconnect(shouldDisconnect);
        }
        initializeGateway();
        // The system will not recreate the service by itself after a kill. A restart after
        // onDestroy goes through VpnRestarter instead.
        return START_NOT_STICKY;
    }

    /**
     * Sets mGateway to the VPN information's default gateway when Config.forceDefaultGateway is
     * set, or to the application's gateway otherwise. Called on create, on every start command and
     * just before each connect, so a changed setting is picked up.
     */
    private void initializeGateway() {
        if (Config.getInstance(this).forceDefaultGateway) {
            mGateway = ((VpnApplication) getApplication()).getVpnInformation().getDefaultGateway();
        } else {
            mGateway = ((VpnApplication) getApplication()).getGateway();
        }
    }

    /**
     * On O and later the notification is always posted; below O it is posted only on devices
     * DeviceTypes reports as low-end.
     */
    private void checkAndCreateForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundNotification();
        } else if (DeviceTypes.isLowEnd(this)){
            createForegroundNotification();
        }
    }

    private void createForegroundNotification() {
        Intent notificationIntent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ResourceProvider resourceProvider = VpnApplication.Companion.getResourceProvider(this);

        // PRIORITY_MIN keeps the ongoing notification unobtrusive. Its title is the app name and
        // its text is the connected string from ResourceProvider.
        Notification notification = new NotificationCompat
                .Builder(this,
                                "vpn-running-channel")
                .setContentTitle(resourceProvider.getAppName())
                .setContentText(getResources().getString(
                        resourceProvider.getNotificationStrings().getConnected()))
                .setSmallIcon(resourceProvider.getNotificationStrings().getStatusBarIcon())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // Always the same id, so repeated start commands replace one notification rather than
        // stacking them.
        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ResourceProvider resourceProvider = VpnApplication.Companion.getResourceProvider(this);

        initializeGateway();
        // createBuilder reads this for every Builder it makes, including the rebuilds after
        // establish.
        mSessionName = resourceProvider.getVpnInformation().getUserAgent();
        mLogFile = CharonVpnLog.INSTANCE.getPath(this);

        mAppDir = getFilesDir().getAbsolutePath();

        // Start a background thread to handle the connection process.
        mConnectionHandler = new Thread(this);

        try {
            Intent i = new Intent(this, VpnStateService.class);
            // Only binds here. The thread created above is started from onServiceConnected.
            bindService(i, mServiceConnection, BIND_AUTO_CREATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        // A revoke is handled as an ordinary disconnect, which the worker carries out, ending in
        // DISABLED.
        setShouldDisconnect(true);
    }

    @Override
    public void onDestroy() {
        // Must be set before the disconnect request, so that run() sees it while handling that
        // request and exits. join() then waits for the teardown to finish.
        mTerminate = true;
        setShouldDisconnect(true);
        try {
            mConnectionHandler.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mService != null) {
            unbindService(mServiceConnection);
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If Config still has isVpnOn set when the service dies, VpnRestarter is asked to start it
        // again, with a reason string.
        if (Config.getInstance(this).isVpnOn) {
            VpnRestarter.run(this, "shut down from 'onDestroy', while VPN was still active");
        }
        super.onDestroy();
    }

    private void setShouldDisconnect(boolean shouldDisconnect) {
        // Writes both flags under the monitor run() waits on, and notifyAll wakes the worker from
        // wait().
        synchronized (this) {
            mShouldDisconnect = shouldDisconnect;
            mUpdated = true;
            this.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                try {
                    // The loop guards against spurious wakeups. wait() releases the monitor so
                    // setShouldDisconnect can get in.
                    while (!mUpdated) {
                        this.wait();
                    }
                    mUpdated = false;

                    // Every request first tears down the current session, so a connect request
                    // while already connected reconnects from scratch.
                    stopCurrentConnection();

                    if (mShouldDisconnect) {
                        mShouldDisconnect = false;
                        setState(VpnState.DISABLED);
                        // Checked only after DISABLED is reported, so the state service sees the
                        // final state before the thread ends.
                        if (mTerminate) {
                            break;
                        }
                    } else {
                        // Set first so the next request's stopCurrentConnection deinitializes this
                        // session even if it never reaches CONNECTED.
                        mIsConnecting = true;
                        startConnection();
                        mIsDisconnecting = false;
                        // The gateway is chosen again at connection time, honouring
                        // forceDefaultGateway.
                        initializeGateway();
                        // Paired with SimpleFetcher.disable in stopCurrentConnection.
                        SimpleFetcher.enable();
                        // Each attempt gets a new BuilderAdapter, so no builder state carries over
                        // from an earlier session. The last argument is passed as false.
                        if (initializeCharon(new BuilderAdapter(this), mLogFile, mAppDir, false)) {
                            VpnSettingsWriter settings = new VpnSettingsWriter();
                            settings.setValue("config.fragment_size", VPN_FRAGMENT_SIZE);
                            settings.setValue("config.half_open_timeout", VPN_HALF_OPEN_TIMEOUT);
                            settings.setValue("config.ikesa_limit", VPN_IKESA_LIMIT);
                            settings.setValue(
                                    "config.init_limit_half_open",
                                    VPN_INIT_LIMIT_HALF_OPEN);
                            settings.setValue("config.keep_alive_interval", VPN_KEEP_ALIVE_INTERVAL);
                            settings.setValue("config.retransmit_base", VPN_RETRANSMIT_BASE);
                            settings.setValue("config.retransmit_timeout", VPN_RETRANSMIT_TIMEOUT);
                            settings.setValue("config.retransmit_tries", VPN_RETRANSMIT_TRIES);
                            settings.setValue("config.threads", VPN_THREADS);
                            settings.setValue("connection.type", VPN_TYPE);
                            settings.setValue("connection.server", mGateway);

                            // The username is this installation's id and the password is the fixed
                            // DEFAULT_PASSWORD.
                            settings.setValue(
                                    "connection.username",
                                    Installation.getInstance(getApplicationContext()).id()
                            );
                            settings.setValue("connection.password", DEFAULT_PASSWORD);

                            // Connection progress arrives later through updateStatus, so no
                            // CONNECTED state is set here.
                            initiate(settings.serialize());
                        } else {
                            // If init fails, mIsConnecting is cleared so the next request does not
                            // try to deinitialize an engine that never started.
                            setError(VpnErrorState.GENERIC_ERROR);
                            setState(VpnState.DISABLED);
                            mIsConnecting = false;
                        }
                    }
                } catch (InterruptedException ex) {
                    // An interrupt during wait tears down and reports DISABLED, and the loop then
                    // goes back to waiting; the thread does not exit here.
                    stopCurrentConnection();
                    setState(VpnState.DISABLED);
                }
            }
        }
    }

    private void stopCurrentConnection() {
        // Reentrant when called from run(), which already holds this monitor. Nothing happens
        // unless a connect attempt is active.
        synchronized (this) {
            if (mIsConnecting) {
                SimpleFetcher.disable();
                setState(VpnState.DISCONNECTING);
                // Raised before deinitializeCharon so that SA-down and error statuses raised
                // during the teardown are ignored.
                mIsDisconnecting = true;
                mIsConnecting = false;
                deinitializeCharon();
                Intent connectionStopped = new Intent();
                connectionStopped.setAction("com.selvolio.CONNECTION_STOPPED");
                // Every teardown of an active session announces itself with this broadcast action.
                sendBroadcast(connectionStopped);
                try {
                    // Removes the foreground notification; the next onStartCommand posts it again.
                    stopForeground(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startConnection() {
        synchronized (mServiceLock) {
            // If the state service is not bound, the call is dropped.
            if (mService != null) {
                mService.startConnection();
            }
        }
    }

    private void setState(VpnState state) {
        synchronized (mServiceLock) {
            if (mService != null) {
                mService.setState(state);
            }
        }
    }

    private void setError(VpnErrorState error) {
        synchronized (mServiceLock) {
            if (mService != null) {
                mService.setError(error);
            }
        }
    }

    private void setImcState(ImcState state) {
        throw new AssertionError();
    }

    /**
     * Works like setError, but drops the error while teardown is in progress, because such errors
     * belong to the session being closed.
     */
    private void setErrorDisconnect(VpnErrorState error) {
        synchronized (mServiceLock) {
            if (mService != null && !mIsDisconnecting) {
                mService.setError(error);
            }
        }
    }

    /**
     * Called from native code
     */
    @SuppressWarnings("unused")
    public void updateStatus(int status) {
        // For example, status 2 while mIsDisconnecting is true leaves the DISCONNECTING state set
        // by stopCurrentConnection alone; with it false the state goes back to CONNECTING. Status
        // 1 reports CONNECTED, and statuses 3 to 6 and 8 become errors.
        switch (status) {
            case STATE_CHILD_SA_DOWN:
                if (mIsDisconnecting) {
                    break;
                }
                setState(VpnState.CONNECTING);
                break;
            case STATE_CHILD_SA_UP:
                setState(VpnState.CONNECTED);
                break;
            case STATE_AUTH_ERROR:
                setErrorDisconnect(VpnErrorState.AUTH_FAILED);
                break;
            case STATE_PEER_AUTH_ERROR:
                setErrorDisconnect(VpnErrorState.PEER_AUTH_FAILED);
                break;
            case STATE_LOOKUP_ERROR:
                setErrorDisconnect(VpnErrorState.LOOKUP_FAILED);
                break;
            case STATE_UNREACHABLE_ERROR:
                setErrorDisconnect(VpnErrorState.UNREACHABLE);
                break;
            case STATE_GENERIC_ERROR:
                setErrorDisconnect(VpnErrorState.GENERIC_ERROR);
                break;
            // Any code not listed above, including 7, ends here.
            default:
                Log.e(TAG, "Unknown status code received");
                break;
        }
    }

    /**
     * Called from native code
     */
    @SuppressWarnings("unused")
    public void updateImcState(int state) {
        ImcState newState = ImcState.Companion.fromValue(state);

        // Values that fromValue does not map come back null and are ignored.
        if (newState != null) {
            setImcState(newState);
        }
    }

    /**
     * Called from native code
     */
    @SuppressWarnings("unused")
    public void logHook(String message) {
        // Each log line from the native side goes to LogAnalyzer along with this service as the
        // context.
        LogAnalyzer.newMessage(this, message);
    }

    /**
     * Called from native code
     */
    @SuppressWarnings("unused")
    public void addRemediationInstruction(String xml) {
        // The lock is taken per instruction, so if the service unbinds partway through, the
        // remaining instructions are dropped.
        for (RemediationInstruction instruction : RemediationInstruction.fromXml(xml)) {
            synchronized (mServiceLock) {
                if (mService != null) {
                    mService.addRemediationInstruction(instruction);
                }
            }
        }
    }

    /**
     * Called from native code
     */
    @SuppressWarnings("unused")
    private byte[][] getTrustedCertificates() {
        CertificateManager certManager = CertificateManager.getInstance(getApplicationContext());
        Certificate cert = certManager.getCertificate();

        try {
            // Returns a one-element array with the encoded form of the CertificateManager
            // certificate. An encoding failure becomes an unchecked AssertionError.
            return new byte[][] {cert.getEncoded()};
        } catch (CertificateException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Called from native code
     */
    @SuppressWarnings("unused")
    private byte[][] getUserCertificate() throws KeyChainException, InterruptedException, CertificateEncodingException {
        throw new AssertionError("Not implemented");
    }

    /**
     * Called from native code
     */
    @SuppressWarnings("unused")
    private PrivateKey getUserKey() throws KeyChainException, InterruptedException {
        throw new AssertionError("Not implemented");
    }

    /**
     * Called from native code
     * Used by native code to dynamically build strings
     */
    @SuppressWarnings("unused")
    private static String getAndroidVersion() {
        // For example, RELEASE 10 and DISPLAY X give "Android 10 - X". From M on, "/" and
        // SECURITY_PATCH are appended, since that field exists only from then.
        String version = "Android " + Build.VERSION.RELEASE + " - " + Build.DISPLAY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            version += "/" + Build.VERSION.SECURITY_PATCH;
        }
        return version;
    }

    /**
     * Called from native code
     * Used by native code to dynamically build strings
     */
    @SuppressWarnings("unused")
    private static String getDeviceString() {
        // The result has the form MODEL - BRAND/PRODUCT/MANUFACTURER.
        return Build.MODEL + " - " + Build.BRAND + "/" + Build.PRODUCT + "/" + Build.MANUFACTURER;
    }

    /**
     * run() treats false as a failed start and reports GENERIC_ERROR. deinitializeCharon is called
     * only from stopCurrentConnection, under this object's monitor.
     */
    public native boolean initializeCharon(BuilderAdapter builder, String logfile, String appdir, boolean byod);
    public native void logNative(String error);
    public native void deinitializeCharon();
    public native void initiate(String settings);

    /**
     * Records the addresses, routes and MTU given to a Builder so that applyData can replay them
     * into a fresh one. DNS servers and search domains are not recorded.
     */
    public class BuilderCache {
        private class PrefixedAddress {
            public String mAddress;
            public int mPrefix;

            public PrefixedAddress(String address, int prefix) {
                mAddress = address;
                mPrefix = prefix;
            }
        }

        private final List<PrefixedAddress> mAddresses = new ArrayList<>();
        private final List<PrefixedAddress> mRoutes = new ArrayList<>();
        /**
         * Stays 0 if setMtu was never called, and applyData passes that value on.
         */
        private int mMtu;

        public void addAddress(String address, int prefix) {
            mAddresses.add(new PrefixedAddress(address, prefix));
        }

        public void addRoute(String address, int prefix) {
            mRoutes.add(new PrefixedAddress(address, prefix));
        }

        public void setMtu(int mtu) {
            mMtu = mtu;
        }

        public void applyData(Builder builder) {
            for (PrefixedAddress address : mAddresses) {
                builder.addAddress(address.mAddress, address.mPrefix);
            }
            for (PrefixedAddress route : mRoutes) {
                builder.addRoute(route.mAddress, route.mPrefix);
            }
            builder.setMtu(mMtu);
        }
    }

    /**
     * Passed to initializeCharon. Each call goes to the pending Builder, and accepted addresses,
     * routes and MTU are mirrored into mCache. A successful establish swaps in a fresh Builder and
     * cache and keeps the old cache for establishNoDns. Every public method is synchronized on the
     * adapter.
     */
    public class BuilderAdapter {
        private Builder mBuilder;
        private BuilderCache mCache;
        /**
         * Null until the first successful establish, and establishNoDns returns -1 until then.
         */
        private BuilderCache mEstablishedCache;
        private Context context;

        public BuilderAdapter(Context context) {
            this.context = context;
            mBuilder = createBuilder();
            mCache = new BuilderCache();
        }

        private Builder createBuilder() {
            Builder builder = new Builder();
            builder.setSession(mSessionName);
            // True only for the browser-based adblock app type without
            // Config.simpleAdblockAllApps. A Builder cannot mix allowed and disallowed
            // applications, hence the two exclusive branches.
            boolean isAllowOnlyBrowserApps = VpnApplication.Companion
                    .getResourceProvider(context)
                    .getAppType() == VpnType.BROWSER_BASED_ADBLOCK
                    && !Config.getInstance(context).simpleAdblockAllApps;
            if (isAllowOnlyBrowserApps) {
                for (String appName : BrowserAppsLister.list()) {
                    try {
                        // A package that is not installed makes this throw; it is skipped and the
                        // loop goes on.
                        builder.addAllowedApplication(appName);
                        Log.v("VPNService", "whitelisting: " + appName);
                    } catch (Exception ex) {
                    }
                }
            } else {
                // The set merges three sources and drops duplicates, so each package is disallowed
                // once.
                Set<String> blackListApps = new HashSet<>();
                blackListApps.addAll(new FlagsPersister(context).read());
                blackListApps.addAll(Config.getInstance(context).blacklistedApps);
                blackListApps.addAll(DisallowedAppsLister.list());
                for (String appName : blackListApps) {
                    try {
                        builder.addDisallowedApplication(appName);
                        Log.v("VPNService", "blacklisting: " + appName);
                    } catch (Exception ex) {

                    }
                }
            }
            // If a SecurityException is thrown, the builder is returned without a configure
            // intent.
            try {
                Context applicationContext = getApplicationContext();
                builder.setConfigureIntent(PendingIntent.getActivity(applicationContext,
                        0,
                        applicationContext
                                .getPackageManager()
                                .getLaunchIntentForPackage(applicationContext.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT));
            } catch (SecurityException ex) {
            }

            return builder;
        }

        /**
         * The Builder rejects a bad address or prefix with IllegalArgumentException. The cache is
         * written only after the Builder accepts the entry, so it never holds rejected values.
         */
        public synchronized boolean addAddress(String address, int prefixLength) {
            try {
                mBuilder.addAddress(address, prefixLength);
                mCache.addAddress(address, prefixLength);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        /**
         * DNS servers are not cached, so a tunnel rebuilt by establishNoDns has none.
         */
        public synchronized boolean addDnsServer(String address) {
            try {
                mBuilder.addDnsServer(address);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        public synchronized boolean addRoute(String address, int prefixLength) {
            try {
                mBuilder.addRoute(address, prefixLength);
                mCache.addRoute(address, prefixLength);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        public synchronized boolean addSearchDomain(String domain) {
            try {
                mBuilder.addSearchDomain(domain);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        public synchronized boolean setMtu(int mtu) {
            try {
                mBuilder.setMtu(mtu);
                mCache.setMtu(mtu);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        /**
         * Returns -1 if establish throws or returns null, which happens when the VPN is not
         * prepared or was revoked. On success it returns the raw descriptor.
         */
        public synchronized int establish() {
            ParcelFileDescriptor fd = null;
            try {
                fd = mBuilder.establish();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            if (fd == null) {
                // Only on API level 21 does a failed establish also send this broadcast.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    Intent establishNotification = new Intent();
                    establishNotification.setAction("com.selvolio.ESTABLISH_NOTIFICATION");
                    sendBroadcast(establishNotification);
                }
                return -1;
            }

            // A fresh Builder and cache let the next round of configuration start empty. detachFd
            // hands ownership of the descriptor to the caller, so the ParcelFileDescriptor will
            // not close it.
            mBuilder = createBuilder();
            mEstablishedCache = mCache;
            mCache = new BuilderCache();
            return fd.detachFd();
        }

        /**
         * Rebuilds the tunnel from the last established cache on a new Builder. It leaves
         * mBuilder, mCache and mEstablishedCache unchanged, so repeated calls replay the same
         * data.
         */
        public synchronized int establishNoDns() {
            if (mEstablishedCache == null) {
                return -1;
            }

            ParcelFileDescriptor fd;
            try {
                Builder builder = createBuilder();
                // apply the routes, addresses and MTU from the previous VPN
                // connection, but not any DNS servers or search domains
                mEstablishedCache.applyData(builder);
                fd = builder.establish();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            if (fd == null) {
                // VpnService was revoked
                return -1;
            }
            // As in establish, the caller now owns the detached descriptor.
            return fd.detachFd();
        }
    }

}
