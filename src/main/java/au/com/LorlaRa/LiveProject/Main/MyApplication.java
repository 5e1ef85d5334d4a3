/*
 * Application subclass that, when the process starts, keeps the application context in a static
 * field and points ServicesManager at the server base URL and API key. The server URL comes from
 * the system property liveproject.server when it is set. Other static fields hold the active app
 * variant, its color resource and the GCM sender ID.
 */
package au.com.LorlaRa.LiveProject.Main;

import android.app.Application;
import android.content.Context;

import au.com.LorlaRa.LiveProject.R;
import au.com.LorlaRa.LiveProject.Service.ServicesManager;

public class MyApplication extends Application {

    public static final int LIVE_PROJECT = 0;
    public static final int HAZIBAG_PROJECT = 1;

    // Current Application ID and color Set up
    public static int AppId = LIVE_PROJECT;
    public static int AppColor = R.color.LPColor;

    // Sender ID for GCM
    public static String GCMSENDER_ID = "YOUR_PRIMARY_GCM_SENDER_ID";

    protected static final String LIVEPROJECT_GCMSENDER_ID = "YOUR_PRIMARY_GCM_SENDER_ID";

    protected static final String HAZIBAG_GCMSENDER_ID = "YOUR_SECONDARY_GCM_SENDER_ID";
    /**
     * Stays null until onCreate runs, so getAppContext returns null before then.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.context = getApplicationContext();

        // Init the root services url
        ServicesManager.getInstance().initServicesUrl(System.getProperty("liveproject.server", "http://client.service.example/"),
                "YOUR_API_KEY");
    }


    public static Context getAppContext() {
        return MyApplication.context;
    }


}
