/*
 * Finds four progress bars in the activity's layout once and copies a stats array onto them, entry
 * i to bar i.
 */
package com.quaradex.stefano.lapse2.utilities;

import android.app.Activity;
import android.widget.ProgressBar;

import com.quaradex.stefano.lapse2.R;

/**
 * Shows the four stats (0 to 100) on the four bars at the top of the story screen.
 */
public class CounterHelper {

    private ProgressBar[] counters = new ProgressBar[4];

    public CounterHelper(Activity activity) {
        counters[0] = activity.findViewById(R.id.counter_0);
        counters[1] = activity.findViewById(R.id.counter_1);
        counters[2] = activity.findViewById(R.id.counter_2);
        counters[3] = activity.findViewById(R.id.counter_3);
    }

    /**
     * Reads only entries 0 to 3, so stats needs at least four; progress is set as given.
     */
    public void update(int[] stats) {
        for (int i = 0; i < counters.length; i++) {
            counters[i].setProgress(stats[i]);
        }
    }
}
