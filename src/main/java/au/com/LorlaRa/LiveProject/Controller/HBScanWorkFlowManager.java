package au.com.LorlaRa.LiveProject.Controller;

/**
 * Holds the scan workflow state shared across screens. One instance is created on first use and
 * kept from then on.
 */
public class HBScanWorkFlowManager {

	private static HBScanWorkFlowManager instance;
	public static int NONE_TASK_CHOOSEN = -1;
	public String bagIdCaptured;
	public long taskIDChosen;
	
	//if not singleTask = false => not taskActivity, then bagID, tasknameChosen not assigned => get this one to set to dialog
	public String taskNameChosen = ""; 
	public int bagStatus;
	public String currentBagNameCheckingStatus = "";
	
	// Because dialog always receives taskNameChosen = null
	// so get this taskNameChosen and taskID to show in dialog
	public String taskNameFromTaskActivity;
	public long taskIdFromTaskActivity;
	
	
	//It indicates current the screen active 
	public Class<?> callerActivity;
	
	//It indicates whether after scanning a new bag for task then having any data change on TaskDetailActivity so that TaskDetailActivity know when to update data
	private boolean shouldTaskUpdateBagNumber = false;
	
	//It's used to re-update the new dashboard information after scanning
	private boolean shouldTaskUpdateBagDetail = false;
	
	
	public static HBScanWorkFlowManager getInstance() {
		if (instance == null) {
			instance = new HBScanWorkFlowManager();
		}
		return instance;
	}
	
	/**
	 * Clears only the per-scan values. The task taken from a screen, callerActivity and both flags
	 * are kept. taskNameChosen becomes null, which the controller reads as no choice made.
	 */
	public void resetValue()
	{
		bagIdCaptured = "";
		taskIDChosen = NONE_TASK_CHOOSEN;
		taskNameChosen = null;
		bagStatus = 0;
		currentBagNameCheckingStatus = "";
	}

	public void setShouldTaskUpdateBagNumber(boolean shouldTaskUpdateBagNumber) {
		this.shouldTaskUpdateBagNumber = shouldTaskUpdateBagNumber;
	}
	
	public boolean getShouldTaskUpdateBagNumber()
	{
		return this.shouldTaskUpdateBagNumber;
		
	}
	
	public void setShouldTaskUpdateBagDetail(boolean _shouldTaskUpdateBagDetail) {
		this.shouldTaskUpdateBagDetail = _shouldTaskUpdateBagDetail;
	}
	
	/**
	 * This flag is cleared when read, unlike the one returned by getShouldTaskUpdateBagNumber.
	 */
	public boolean getShouldTaskUpdateBagDetail()
	{
		boolean result = this.shouldTaskUpdateBagDetail;
		this.shouldTaskUpdateBagDetail = false;
		
		return result;		
	}
	

}
