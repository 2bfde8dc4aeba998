package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

/**
 * High-scores button of the new-score dialog: opens the high scores and leaves the game.
 */
public class GoToHighScoresListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        BaseActivity.currentActivity.startActivity(new Intent(G.context, HighScoresActivity.class));
        BaseActivity.currentActivity.finish();
    }
}
