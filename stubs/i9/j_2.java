// Stand-in for MaterialShowcaseView (guided-tour popups), which cannot be had here: written from its callers.
package i9;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (the library is not available
 * here), under the names its callers use: a(step) adds a step, e is the config, c() starts. The
 * steps show one after another, each when the one before is dismissed; steps already shown once
 * under their singleUse id are skipped. A sequence given an id shows only once as a whole: its id
 * is stored as done in the showcase preferences after the last step.
 */
public class j_2 {
    public Activity activity;
    public String sequenceId;
    public p_2 e;
    public ArrayList<n> steps = new ArrayList<>();

    public j_2(Activity activity) {
        this(activity, null);
    }

    public j_2(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public j_2 a(n step) {
        steps.add(step);
        return this;
    }

    public void c() {
        if (sequenceId != null && n.hasFired(activity, sequenceId))
            return;
        showNext();
    }

    public void showNext() {
        while (!steps.isEmpty()) {
            n step = steps.remove(0);
            if (step == null || (step.singleUseId != null && n.hasFired(activity, step.singleUseId)))
                continue;
            if (e != null)
                step.delay = e.a;
            step.onDismissed = new Runnable() {
                @Override
                public void run() {
                    showNext();
                }
            };
            step.show(activity);
            return;
        }
        if (sequenceId != null)
            activity.getSharedPreferences(n.PREFS, Context.MODE_PRIVATE).edit().putInt("status_" + sequenceId, -1).apply();
    }
}
