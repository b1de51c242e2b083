/*
 * Starts StartActivity, then builds MainActivity from the intent StartActivity started, and walks
 * the action-bar tabs. For each tab, findList reaches the list inside the list pane and shownText
 * turns each row into one printed line. Nothing is asserted beyond StartActivity starting
 * something, and the printed lines are the result.
 */
package com.dordator.dineserve;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app as a user starts it, from StartActivity, lets its timer
 * open MainActivity, and prints what each section of the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("StartActivity shows the splash; waiting for its timer...");
        Intent next = null;
        // Polls up to 100 times, 100 ms apart, which gives the timer about ten seconds;
        // getNextStartedActivity returns null until the timer has fired.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(start).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("StartActivity opened nothing");
        System.out.println("StartActivity opened " + next.getComponent().getShortClassName()
                + (start.isFinishing() ? " and finished" : ""));

        // Building MainActivity from the captured intent gives it the same extras the splash
        // passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ActionBar bar = main.getActionBar();
        System.out.println("Title: " + main.getTitle());
        for (int t = 0; t < bar.getTabCount(); t++) {
            bar.selectTab(bar.getTabAt(t));
            // Running the main looper's pending work lets the new tab's content load before its
            // list is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== Section: " + bar.getTabAt(t).getText());
            ListView list = findList(main.findViewById(R.id.list_pane));
            ListAdapter adapter = list.getAdapter();
            // Rows the adapter marks disabled are the headers and print at two spaces; enabled
            // rows are items and print at four.
            for (int i = 0; i < adapter.getCount(); i++) {
                // What the row shows: the text of its views, items indented under their headers.
                System.out.println((adapter.isEnabled(i) ? "    " : "  ") + shownText(adapter.getView(i, null, list)));
            }
        }
    }

    /**
     * Walks the row's view tree depth first and joins the text of every TextView with no
     * separator; views that are neither a TextView nor a ViewGroup add nothing.
     */
    static String shownText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * Depth-first search for the first ListView at or under the view, or null when the tree holds
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
