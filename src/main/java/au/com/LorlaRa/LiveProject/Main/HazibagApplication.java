/*
 * Sets the app id and the sender id for the bag-tracking build, then hands over to
 * MyApplication.onCreate, so both values are in place before any base start-up code runs.
 */
package au.com.LorlaRa.LiveProject.Main;

/**
 * The second build's application (AppId 1, bag tracking): its manifest names this class in place
 * of MyApplication.
 */
public class HazibagApplication extends MyApplication {

    @Override
    public void onCreate() {
        AppId = HAZIBAG_PROJECT;
        GCMSENDER_ID = HAZIBAG_GCMSENDER_ID;
        super.onCreate();
    }
}
