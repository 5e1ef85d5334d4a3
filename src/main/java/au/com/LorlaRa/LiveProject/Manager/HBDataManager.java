/*
 * Lazily created single holder that lets callers pass a task ID, an Activity class and a bag-name
 * status string to each other through getInstance, not through arguments.
 */
package au.com.LorlaRa.LiveProject.Manager;

public class HBDataManager {

    private static HBDataManager instance = null;

    /**
     * Zero until setTaskID is called.
     */
    private long taskID;
    private Class<?> activityCall;
    public String currentBagNameCheckingStatus;

    public HBDataManager() {

    }

    public static HBDataManager getInstance() {
        if (instance == null) {
            instance = new HBDataManager();
        }
        return instance;
    }

    public Class<?> getActivityCall() {
        return activityCall;
    }

    public void setActivityCall(Class<?> activityCall) {
        this.activityCall = activityCall;
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }
}
