package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Resend button of the new-score dialog, shown after a failed submission: sends the stored score
 * of the current game again.
 */
public class ResendScoreListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        BaseActivity.resendScoreLayout.setVisibility(View.GONE);
        BaseActivity.submitGameScore(BaseActivity.scoreBookId, BaseActivity.selectedGame, BaseActivity.scoreValue);
    }
}
