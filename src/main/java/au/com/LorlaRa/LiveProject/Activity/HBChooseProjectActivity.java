/*
 * Reuses ProjectsActivity's project list for the scan flow. The only header button is back, which
 * finishes the screen, and opening a project leads to HBChooseTaskAssignActivity instead of the
 * usual project detail.
 */
package au.com.LorlaRa.LiveProject.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.LorlaRa.LiveProject.R;

public class HBChooseProjectActivity extends ProjectsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initButtonProjectScreen() {

        initButton(R.id.btn_back, ButtonKey.BUTTON_BACK);
    }

    @Override
    public void onClick(View v) {

        // super.onClick is not called, so btn_back is the only click handled, and it finishes the
        // screen directly.
        if (v.getId() == R.id.btn_back) {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void openProjectDetailScreen() {
        Intent intent = new Intent(mActivity, HBChooseTaskAssignActivity.class);
        startActivity(intent);
    }

}
