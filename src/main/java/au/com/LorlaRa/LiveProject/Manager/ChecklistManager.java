/*
 * Lazily created single holder for a shared checklist list. arrChecklist stays null until a caller
 * assigns it, because nothing here fills it.
 */
package au.com.LorlaRa.LiveProject.Manager;

import au.com.LorlaRa.LiveProject.Object.CheckList;

import java.util.ArrayList;

public class ChecklistManager {

    private static ChecklistManager instance = null;
    public ArrayList<CheckList> arrChecklist;

    public ChecklistManager() {

    }

    public static ChecklistManager getInstance() {
        if (instance == null) {
            instance = new ChecklistManager();
        }
        return instance;
    }

}
