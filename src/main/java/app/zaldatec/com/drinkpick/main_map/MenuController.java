/*
 * Drives the side drawer of ActivityMap. It shows the user's name and drink count and a
 * profile-completion progress bar with matching text, and it opens or closes the drawer on the
 * start edge. The progress bar and drawer are looked up once in the constructor, while the text
 * views are found on the activity at each call.
 */
package app.zaldatec.com.drinkpick.main_map;

import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.zaldatec.com.drinkpick.ActivityMap;
import app.zaldatec.com.drinkpick.R;

public class MenuController {
    ActivityMap main;
    ProgressBar progressBar;
    DrawerLayout drawerLayout;

    public MenuController(ActivityMap main) {
        this.main = main;
        this.progressBar = (ProgressBar) this.main.findViewById(R.id.userProgressBar);
        this.drawerLayout = (DrawerLayout) this.main.findViewById(R.id.drawerLayout);

        // The bar starts at 40 until SetProgress is called, and its label text is not set here.
        progressBar.setProgress(40);
    }

    public void SetUser(String fullname, String drinks) {
        ((TextView) main.findViewById(R.id.sideMenuFullName)).setText(fullname);
        ((TextView) main.findViewById(R.id.sideMenuDrinks)).setText(drinks);
    }

    /**
     * Example: SetProgress(75) sets the bar to 75 and replaces [value] in the profile_information
     * string with 75.
     */
    public void SetProgress(int progress) {
        progressBar.setProgress(progress);
        ((TextView) main.findViewById(R.id.sideMenuProfileInformation)).setText(main.getString(R.string.profile_information).replace("[value]", String.valueOf(progress)));
    }

    public boolean IsDrawerOpen() {
        return this.drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Resets the menu list's selection to the first item after its header, then slides the drawer
     * open with animation.
     */
    public void OpenDrawer(){
        main.lvMenuItems.setSelectionAfterHeaderView();
        this.drawerLayout.openDrawer(Gravity.START, true);
    }

    public void CloseDrawer(boolean animate) {
        this.drawerLayout.closeDrawer(Gravity.START, animate);
    }
}
