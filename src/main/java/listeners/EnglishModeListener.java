/*
 * Choosing English pills stores pill mode 4, closes the choice dialog and opens the game-mode
 * dialog.
 */
package listeners;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * Word search, "pills show the English word": wordSearchPillMode 4, then the game mode.
 */
public class EnglishModeListener implements View.OnClickListener {
    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public EnglishModeListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Set before the next dialog opens; TranslationModeListener stores 2 on the same field
        // instead.
        BaseActivity.wordSearchPillMode = 4;
        dialog.dismiss();
        ChooseGamesActivity.showGameModeDialog(activity);
    }
}
