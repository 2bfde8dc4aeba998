package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;

/**
 * Opens the book list for statistics. No game is chosen on this path, so a book opens its
 * statistics rather than a game.
 */
public final class StatisticsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public StatisticsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.selectedGame = 4;
        this.activity.startActivity(new Intent(this.activity, StatisticBooksActivity.class));
    }
}
