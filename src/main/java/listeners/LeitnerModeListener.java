package listeners;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import data.BookItem;

/**
 * Leitner-words mode (gameMode 1): the game runs on the Leitner words, timed, and ends with the result chart.
 */
public class LeitnerModeListener implements View.OnClickListener {
    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public LeitnerModeListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseActivity.gameMode = 1;
        BaseActivity.currentGameId = BookItem.TIMED_GAME_TYPE;
        dialog.dismiss();
        ChooseGamesActivity.openSelectedGame(activity);
    }
}
