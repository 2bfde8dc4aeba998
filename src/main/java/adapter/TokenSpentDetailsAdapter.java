/*
 * Shows spent-token records in a RecyclerView. onCreateViewHolder inflates an
 * item_token_spent_detail row, and its ViewHolder caches the four text views. onBindViewHolder
 * fills them from the item at that position, turning the paid flag into one of two localized
 * strings. The adapter keeps the list reference it was given, so the row count follows that list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.ArrayList;

import model.TokenSpentParser;

/**
 * Rows of the spent-tokens list: amount, IBAN, date and whether the money was paid.
 */
public class TokenSpentDetailsAdapter extends RecyclerView.Adapter<TokenSpentDetailsAdapter.ViewHolder> {
    public Context context;
    public ArrayList<TokenSpentParser.SpentItem> items;

    public TokenSpentDetailsAdapter(Context context, ArrayList<TokenSpentParser.SpentItem> items) {
        this.context = context;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView amount, sheba, date, state;

        public ViewHolder(View view) {
            super(view);
            amount = view.findViewById(R.id.txt_tokenAmount);
            sheba = view.findViewById(R.id.txt_shebaNumber);
            date = view.findViewById(R.id.txt_date);
            state = view.findViewById(R.id.txt_state);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_token_spent_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TokenSpentParser.SpentItem item = items.get(position);
        // Concatenating with an empty string selects the String overload of setText, so a numeric
        // amount is shown as digits rather than read as a resource id.
        holder.amount.setText("" + item.tokenAmount);
        holder.sheba.setText(item.shebaNumber);
        holder.date.setText(item.date);
        // item.paid picks one of two string resources, which BaseActivity.getLocalizedString
        // resolves with this adapter's context.
        holder.state.setText(BaseActivity.getLocalizedString(context, item.paid ? R.string.token_spent_state_paid : R.string.token_spent_state_pending));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
