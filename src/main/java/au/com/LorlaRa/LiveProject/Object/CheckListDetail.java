/*
 * One checklist item, either a checkbox or a text field. It defaults to an incomplete checkbox
 * with empty content, and status holds COMPLETTED or INCOMPLETE.
 */
package au.com.LorlaRa.LiveProject.Object;

public class CheckListDetail{

	public static final int CHECKLIST_TYPE_CHECKBOX = 0;
	public static final int CHECKLIST_TYPE_TEXTFIELD = 1;
	
	public static final int COMPLETTED = 1;
	public static final int INCOMPLETE = 0;
	
	public long id;
	public long checklist_id;
	public String description;
	public int status = INCOMPLETE;
	public String checklist_content;
	public int checklist_type;
	
	public CheckListDetail(){
		checklist_content = "";
		checklist_type = CHECKLIST_TYPE_CHECKBOX;
	}

}
