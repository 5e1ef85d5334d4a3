/*
 * Public-field holder for a task's checklist and its items.
 */
package au.com.LorlaRa.LiveProject.Object;

import java.util.ArrayList;

public class CheckList {
	
	public long id;
	public String description;
	public ArrayList<CheckListDetail> items;
	public String checkListReport;
	public long task_id;
	public int numOfCompleted;
	
	public void setNumOfCompleted(int mNumOfCompleted){
		this.numOfCompleted = mNumOfCompleted;
	}
	
	public int getNumOfCompleted(){
		return this.numOfCompleted;
	}
	
	/**
	 * Starts with an empty item list, an empty report and a zero count. numOfCompleted holds only
	 * what callers set; nothing here counts it from items.
	 */
	public CheckList(){
		items = new ArrayList<CheckListDetail>();
		this.checkListReport = "";
		this.numOfCompleted = 0;
	}
}
