/*
 * Shows distributed tokens in a RecyclerView. onCreateViewHolder inflates an
 * item_token_distribution row, whose ViewHolder looks up its three text views once.
 * onBindViewHolder then fills those views from the item at that position. The adapter keeps the
 * list reference it was given, so the row count is whatever items.size() is when RecyclerView
 * asks.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import java.util.ArrayList;

import model.TokenDistributionParser;
import utils.AppConstants;

/**
 * Rows of the distributed-tokens list: amount, reason (in the app language) and date.
 */
public class TokenDistributionAdapter extends RecyclerView.Adapter<TokenDistributionAdapter.ViewHolder> {
    public Context context;
    public ArrayList<TokenDistributionParser.DistributionItem> items;

    public TokenDistributionAdapter(Context context, ArrayList<TokenDistributionParser.DistributionItem> items) {
        this.context = context;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView amount, description, date;

        public ViewHolder(View view) {
            super(view);
            amount = view.findViewById(R.id.txt_tokenAmount);
            description = view.findViewById(R.id.txt_description);
            date = view.findViewById(R.id.txt_date);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are built for it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_token_distribution, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TokenDistributionParser.DistributionItem item = items.get(position);
        // The amount always gets a leading plus sign, e.g. a tokenAmount of 5 shows as "+5".
        holder.amount.setText("+" + item.tokenAmount);
        // The language comes from AppConstants on every bind, so rows bound after a language
        // change use the new value.
        holder.description.setText(G.getTextInLanguage(item.description, AppConstants.language));
        holder.date.setText(item.date);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
