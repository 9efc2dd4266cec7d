/*
 * Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout.lib.app), which no
 * registry serves: the AppCompat activity the app's screens derive from. The app calls none of
 * its own members; the edge swipe that closes the screen is not reproduced.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
