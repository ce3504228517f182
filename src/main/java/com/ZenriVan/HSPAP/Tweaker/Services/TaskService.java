/*
 * Runs a foreground loop that keeps probing the network, either by running the system ping binary
 * against a configured host or by downloading a sized text file over HTTP. It reports health to
 * the app through broadcasts. mainJob runs each round on a new thread, then posts the next call
 * through the main-thread handler after the configured interval, until isNeedToStop is set. Rounds
 * update errorsInRow, which sendAndCheckCurrentStatus turns into a normal, error or stopped state.
 * Screen receivers pause and resume the loop and its wake lock, and a stop broadcast ends the
 * service.
 */
package com.ZenriVan.HSPAP.Tweaker.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.ZenriVan.HSPAP.Tweaker.ContentActivity;
import com.ZenriVan.HSPAP.Tweaker.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class TaskService extends Service {
    /**
     * Created along with the service on the main thread, so posted runnables, including each call
     * that starts the next round, run on the main looper rather than on worker threads.
     */
    private final Handler handler = new Handler();

    SharedPreferences sPref;
    NotificationCompat.Builder mBuilder, mErrorBuilder;
    NotificationManager mNotificationManager;
    PendingIntent contentIntent, stopService;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    HttpClient httpclient;
    HttpResponse response;
    Pattern pattern;
    Matcher matcher;
    /**
     * isNeedToStop is the stop flag checked before each round; firstRun makes the next ping use
     * the first packet size; isLoopRunning tells the screen-on receiver whether a chain of rounds
     * is still scheduled.
     */
    boolean isNeedToStop = false, firstRun = true, isLoopRunning = false;
    /**
     * Shared between worker threads and main-thread code: errorsInRow counts failed rounds since
     * the last success, epoch counts rounds started, lastPing holds the previous parsed ping value
     * with 0 meaning none yet, and jitter holds the absolute change between the last two values.
     */
    int errorsInRow = 0, epoch = 0, lastPing = 0, jitter = 0;
    String responseString;


    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 and the
     * default SSL factory on 443, pooled through a thread-safe connection manager. It offers fixed
     * username and password credentials for any host and port. If any step throws, it logs the
     * error and returns a default client without these settings.
     */
    public HttpClient getNewHttpClient(Context context) {

        DefaultHttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);

            UsernamePasswordCredentials creds = new UsernamePasswordCredentials("jk", "jk");
            AuthScope scope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);

            client.getCredentialsProvider().setCredentials(scope, creds);

        } catch (Exception e) {
            e.printStackTrace();
            client = new DefaultHttpClient();
        }
        return client;
    }

    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pause-on-screen preference defaults to off, in which case screen events change
            // nothing and the loop keeps running under the lock taken in onCreate.
            if (sPref.getBoolean("preference_pause_on_screen", false) == true) {
                Log.i("screenState", "ON");
                isNeedToStop = false;
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A new lock object is created and acquired each time, and the field now points at
                // it.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag:wakelock_app_hspap");
                wakeLock.acquire();
                // A loop whose next round is still due goes on by itself.
                if (isLoopRunning == false) {
                    mainJob();
                }
            }
        }
    };
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sPref.getBoolean("preference_pause_on_screen", false) == true) {
                Log.i("screenState", "OFF");
                // A round already scheduled sees this flag and ends the chain, clearing
                // isLoopRunning instead of calling mainJob.
                isNeedToStop = true;
                // Releases the lock held now, not the one that a screen on may take before this runs.
                final PowerManager.WakeLock pausedWakeLock = wakeLock;
                // The lock is released one download interval (default 1000 ms) after the screen
                // turns off, not at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pausedWakeLock != null) {
                            if (pausedWakeLock.isHeld()) {
                                pausedWakeLock.release();
                            }
                        }
                    }
                }, sPref.getInt("preferences:download_interval", 1000));
            }
        }
    };
    private BroadcastReceiver killService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired by the notification's stop action; the flag is set first so no further round
            // is scheduled, then the UI is told the service is off, then the service stops.
            isNeedToStop = true;
            sendBroadcast(new Intent("intent_name:draw_normal_disabled"));
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag:wakelock_app_hspap");
        wakeLock.acquire();

        sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The four receivers registered here are unregistered together in onDestroy.
        registerReceiver(killService, new IntentFilter("intent_name:stop_service"));

        registerReceiver(askCurrentStatus, new IntentFilter("intent_name:ask_current_status"));

        IntentFilter filterON = new IntentFilter();
        filterON.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, filterON);

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenStateFilter);

        // extracts the mdev value from the ping summary
        pattern = Pattern.compile("mdev = (\\d+)");
        httpclient = getNewHttpClient(getApplicationContext());
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Sends the broadcast that killService listens for; it is used as the notification's stop
        // action.
        stopService = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("intent_name:stop_service"), 0);
        // Tapping either notification opens ContentActivity in a new task.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this, ContentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

        mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mErrorBuilder = new NotificationCompat.Builder(getApplicationContext());
        // The ongoing notification used for the foreground service; it is not auto-cancelled and
        // carries the stop action.
        mBuilder.setSmallIcon(R.drawable.ic_not_icon)
                .setContentTitle(getApplicationContext().getString(R.string.notification_normal_title))
                .setContentText(getApplicationContext().getString(R.string.notification_normal_summary))
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .addAction(0, getApplicationContext().getString(R.string.notification_action_stop_service), stopService)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Used only by sendAndCheckCurrentStatus when too many errors stop the service; it plays
        // the default notification sound and is not ongoing.
        mErrorBuilder.setSmallIcon(R.drawable.ic_not_icon)
                .setContentTitle(getApplicationContext().getString(R.string.notification_error_title))
                .setContentText(getApplicationContext().getString(R.string.notification_error_summary))
                .setContentIntent(contentIntent)
                .setSound(alarmSound)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Puts the service in the foreground with the normal notification once both builders are
        // configured.
        startForeground(Constants.NOTIFICATION_SERVICE, mBuilder.build());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        isNeedToStop = true;

        try {
            unregisterReceiver(killService);
            unregisterReceiver(screenOffReceiver);
            unregisterReceiver(screenOnReceiver);
            unregisterReceiver(askCurrentStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases only the lock the field points to now; locks replaced by screen-on events are
        // handled by their own delayed screen-off release.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command calls mainJob, which starts a round if isNeedToStop is false.
        mainJob();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lets the UI ask for the current state; the answer comes through the same broadcasts the loop
     * sends before each round.
     */
    private BroadcastReceiver askCurrentStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendAndCheckCurrentStatus();
        }
    };

    /**
     * A network that is connected or still connecting counts as online; no active network means
     * offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Status is reported first, so a count that reached the stop threshold in the last round stops
     * the service before another round begins. The probe runs on a fresh thread because it blocks
     * on a process or a network call.
     */
    public void mainJob() {
        sendAndCheckCurrentStatus();
        if (isNeedToStop == false) {
            isLoopRunning = true;
            // Because epoch counts rounds started, the 10th, 20th and every tenth round after that
            // use 32-byte pings.
            epoch++;
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // The type defaults to 0; if the stored value matches neither case, the round
                    // probes nothing but is still rescheduled.
                    switch (sPref.getInt("preferences:service_type", 0)) {

                        case Constants.PREFERENCES_VALUE_SERVICE_TYPE_PING_CHECK:
                            int firstPackageSize = 1024;
                            try {
                                // packet size used after the first ping
                                int nextPackageSize = 8;
                                // The stored size picks a first and a following packet size: -2
                                // gives 1024 then 8, -1 gives 512 then 8, and a listed fixed value
                                // uses that size for both. A value not listed keeps 1024 then 8.
                                switch (sPref.getInt("preferences:package_size", -2)) {

                                    case -2:
                                        firstPackageSize = 1024;
                                        nextPackageSize = 8;
                                        break;
                                    case -1:
                                        firstPackageSize = 512;
                                        nextPackageSize = 8;
                                        break;
                                    case 1024:
                                        firstPackageSize = 1024;
                                        nextPackageSize = 1024;
                                        break;
                                    case 512:
                                        firstPackageSize = 512;
                                        nextPackageSize = 512;
                                        break;
                                    case 128:
                                        firstPackageSize = 128;
                                        nextPackageSize = 128;
                                        break;
                                    case 32:
                                        firstPackageSize = 32;
                                        nextPackageSize = 32;
                                        break;
                                    case 8:
                                        firstPackageSize = 8;
                                        nextPackageSize = 8;
                                        break;

                                }
                                // Example: on round 20 with size -2, both sizes become 32, so this
                                // ping is 32 bytes whichever size firstRun selects.
                                if (epoch % 10 == 0) {
                                    firstPackageSize = 32;
                                    nextPackageSize = 32;
                                }
                                // Sends one echo request; firstRun picks the first size and is
                                // then cleared until a slow or jittery reply, or a host switch,
                                // sets it again.
                                Process ping = Runtime.getRuntime().exec("/system/bin/ping -c 1" + " -s " + (firstRun ? firstPackageSize : nextPackageSize) + " " + sPref.getString("preferences:host", "ya.ru"));
                                BufferedReader stdInput = new BufferedReader(new InputStreamReader(ping.getInputStream()));
                                firstRun = false;
                                int read;
                                char[] buffer = new char[4096];
                                StringBuffer output = new StringBuffer();
                                // Reads until the process closes its output, so the round waits
                                // for ping to exit.
                                while ((read = stdInput.read(buffer)) > 0) {
                                    output.append(buffer, 0, read);
                                }
                                stdInput.close();
                                ping.destroy();
                                if (output.toString() != null) {
                                    // More than ten characters of output counts as a reply and
                                    // clears errorsInRow, even if no mdev value is found.
                                    if (output.toString().length() > 10) {
                                        Log.e("Load", output.toString());
                                        errorsInRow = 0;
                                        matcher = pattern.matcher(output.toString());
                                        boolean found = matcher.find();
                                        if (found) {
                                            // The group holds only the digits before any decimal
                                            // point, so a summary reading 12.345 parses as 12.
                                            int pingTime = Integer.parseInt(matcher.group(1));
                                            Log.d("Current Ping is: ", "" + matcher.group(1));
                                            // A first reading only seeds lastPing. Example:
                                            // readings 400 then 50 give a jitter of 350, which is
                                            // over 300 and sets firstRun, so the next ping uses
                                            // the first packet size.
                                            if (lastPing == 0) {
                                                lastPing = pingTime;
                                            } else {
                                                jitter = Math.abs(lastPing - pingTime);
                                                lastPing = pingTime;
                                                Log.d("Current jitter is: ", "" + jitter);
                                                if (jitter > 300) {
                                                    firstRun = true;
                                                }
                                            }
                                            // A value above 300 also sets firstRun, whatever the
                                            // jitter is.
                                            if (pingTime > 300) {
                                                firstRun = true;
                                            }
                                        }

                                    } else {
                                        // Output of ten characters or fewer counts as a failed
                                        // round.
                                        errorsInRow++;
                                        // Only while the host is still the default and the device
                                        // reports a network does this store a different fixed
                                        // host, which persists in preferences, and send the next
                                        // ping with the first size.
                                        if (sPref.getString("preferences:host", "ya.ru").equals("ya.ru")) {
                                            if (isOnline()) {
                                                sPref.edit().putString("preferences:host", "facebook.com").commit();
                                                firstRun = true;
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure to start the process or to read its output also counts
                                // as an error.
                                errorsInRow++;
                            }

                            break;
                        case Constants.PREFERENCES_VALUE_SERVICE_TYPE_FILE_LOAD:

                            responseString = null;
                            try {

                                // The URL is the source prefix followed by the size setting and
                                // ".txt"; for example, a file_size of 1 requests the prefix
                                // followed by 1.txt. The whole body is read into memory.
                                response = httpclient.execute(new HttpGet(sPref.getString("preferences:download_source", "https://static-files.example/HSPAP/") + sPref.getInt("preferences:file_size", 1) + ".txt"));
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                response.getEntity().writeTo(out);
                                responseString = out.toString();
                                out.close();
                                Log.d("File is succesfully loaded: ", responseString + " bytes");

                                // A completed download resets errorsInRow; a thrown exception
                                // increments it instead.
                                if (responseString != null) {
                                    errorsInRow = 0;
                                }
                            } catch (Exception e) {
                                errorsInRow++;
                                e.printStackTrace();
                            }

                            break;
                    }

                    // Posted to the main-thread handler once the round finishes, so the delay
                    // (default 1000 ms) runs from the end of one round to the start of the next.
                    // If the stop flag is set by then, the chain ends and isLoopRunning is cleared
                    // so that screen-on can start a new chain.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (isNeedToStop == false) {
                                mainJob();
                            } else {
                                isLoopRunning = false;
                            }
                        }
                    }, sPref.getInt("preferences:download_interval", 1000));
                }
            }).start();
        }
    }


    /**
     * Maps errorsInRow to a state: below 10 is normal; 50 or more stops the service when the
     * stop-on-errors preference (default true) is on; anything else, including 50 or more with
     * that preference off, is the error state. Example: 25 failed rounds in a row send draw_error,
     * and one success brings back the normal state.
     */
    public void sendAndCheckCurrentStatus() {
        if (errorsInRow < 10) {
            sendBroadcast(new Intent("intent_name:draw_normal_enabled"));
        } else if (errorsInRow >= 50 && sPref.getBoolean("preference_stop_on_errors", true) == true) {
            mNotificationManager.notify(Constants.NOTIFICATION_MESSAGE, mErrorBuilder.build());
            // The flag is set before stopSelf, so a round already scheduled ends the chain instead
            // of starting another.
            isNeedToStop = true;
            sendBroadcast(new Intent("intent_name:draw_normal_disabled"));
            stopSelf();
        } else {
            sendBroadcast(new Intent("intent_name:draw_error"));
        }
    }
}
