/*
 * Choosing translation pills stores pill mode 2, closes the choice dialog and opens the game-mode
 * dialog.
 */
package listeners;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * Word search, "pills show the translation": wordSearchPillMode 2, then the game mode.
 */
public class TranslationModeListener implements View.OnClickListener {
    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public TranslationModeListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Set before the next dialog opens; EnglishModeListener stores 4 on the same field
        // instead.
        BaseActivity.wordSearchPillMode = 2;
        dialog.dismiss();
        ChooseGamesActivity.showGameModeDialog(activity);
    }
}
