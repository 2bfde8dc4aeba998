/*
 * Handles a failed profile request: the progress indicator matching the "task" entry of its form
 * map is hidden, and a short localized toast is shown on the app-wide context.
 */
package d7;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;

/**
 * A profile request that failed: the progress bar of its task ("updateUserName" or
 * "spendTokens") stops and a toast tells of it.
 */
public final class TaskErrorListener implements Response.ErrorListener {
    public final ProfileActivity activity;
    public final HashMap taskParams;

    public TaskErrorListener(ProfileActivity activity, HashMap taskParams) {
        this.activity = activity;
        this.taskParams = taskParams;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The user-name indicator becomes INVISIBLE and keeps its space, while the tokens one
        // becomes GONE and frees it; a task matching neither gets only the toast.
        if ("updateUserName".equals(taskParams.get("task")))
            activity.changeUserNameProgress.setVisibility(View.INVISIBLE);
        if ("spendTokens".equals(taskParams.get("task")))
            activity.spendTokensProgress.setVisibility(View.GONE);
        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
