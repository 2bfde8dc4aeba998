package listeners;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;

/**
 * One-time tour step of the choices test, once its page has been laid out: points at the current
 * question's choices and tells how to answer and go on.
 */
public class ChoicesTourTask implements Runnable {
    public ChoicesTestActivity activity;

    public ChoicesTourTask(ChoicesTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        i9.p_2 config = new i9.p_2();
        config.a = 100L;
        i9.j_2 sequence = new i9.j_2(activity);
        i9.n.a_2 builder = new i9.n.a_2(activity);
        builder.d(ChoicesTestActivity.viewPager);
        builder.c(R.string.tour_choices_test_pager);
        builder.f();
        builder.e("choicesTestPagerShowCase");
        i9.n.c(builder.c, BaseActivity.dialogInset);
        builder.b();
        i9.n.a(builder.c);
        activity.popupView = builder.a();
        sequence.a(activity.popupView);
        sequence.e = config;
        sequence.c();
    }
}
