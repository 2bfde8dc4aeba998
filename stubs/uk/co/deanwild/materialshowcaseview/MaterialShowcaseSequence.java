// Stand-in for MaterialShowcaseView (guided-tour popups), which cannot be had here: written from its callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (the library is not available
 * here). The steps show one after another, each when the one before is dismissed; steps already shown once
 * under their singleUse id are skipped. A sequence given an id shows only once as a whole: its id
 * is stored as done in the showcase preferences after the last step.
 */
public class MaterialShowcaseSequence {
    public Activity activity;
    public String sequenceId;
    public ShowcaseConfig config;
    public ArrayList<MaterialShowcaseView> steps = new ArrayList<>();

    public MaterialShowcaseSequence(Activity activity) {
        this(activity, null);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView step) {
        steps.add(step);
        return this;
    }

    public void start() {
        if (sequenceId != null && MaterialShowcaseView.hasFired(activity, sequenceId))
            return;
        showNext();
    }

    public void showNext() {
        while (!steps.isEmpty()) {
            MaterialShowcaseView step = steps.remove(0);
            if (step == null || (step.singleUseId != null && MaterialShowcaseView.hasFired(activity, step.singleUseId)))
                continue;
            if (config != null)
                step.delay = config.getDelay();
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
            activity.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE).edit().putInt("status_" + sequenceId, -1).apply();
    }
}
