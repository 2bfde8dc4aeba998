package handlers;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * The toolbar menu button: opens the drawer, which sits at the start side (the right in Persian).
 */
public final class MenuClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final BaseActivity host;

    public MenuClickListener(BaseActivity activity, BaseActivity host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.drawerLayout.openDrawer(GravityCompat.START);
    }
}
