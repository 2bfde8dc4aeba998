/*
 * Choosing champion mode stores the mode and game id, closes the dialog and opens the chosen game.
 */
package listeners;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import data.BookItem;

/**
 * "Be the champ": champion mode (gameMode 2), timed and scored; the next step picks a book.
 */
public class HighScoreModeListener implements View.OnClickListener {
    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public HighScoreModeListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseActivity.gameMode = 2;
        // LeitnerModeListener stores the same timed game id, so only gameMode tells the two apart.
        BaseActivity.currentGameId = BookItem.TIMED_GAME_TYPE;
        dialog.dismiss();
        ChooseGamesActivity.openSelectedGame(activity);
    }
}
