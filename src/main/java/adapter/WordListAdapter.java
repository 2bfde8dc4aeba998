/*
 * Lists the words of one category in a RecyclerView. onBindViewHolder turns each word's Leitner
 * level into exactly one visible indicator and wires the row tap. The tap stores the row index in
 * WordListActivity's static scrollPosition. It then starts WordReviewActivity with the static
 * parentCategoryId and the word id. The adapter keeps the list reference it was given.
 */
package adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

import java.util.List;

import data.Word;

/**
 * The words of one category with their state: unread (Leitner level -1), finished (level 8) or
 * in a Leitner box (0 to 7, the box shown). Tapping a word opens its review card within the
 * category and remembers the row for the way back.
 */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.ViewHolder> {
    public WordListActivity activity;
    public List<Word> words;

    public WordListAdapter(WordListActivity activity, List<Word> words) {
        this.activity = activity;
        this.words = words;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Word word = words.get(position);
        int level = word.getLevel();
        holder.word.setText(word.getWord());
        // For levels -1 through 8, exactly one of the three indicators is visible. A level below
        // -1 or above 8 hides all three.
        holder.notRead.setVisibility(level == -1 ? View.VISIBLE : View.GONE);
        holder.finished.setVisibility(level == 8 ? View.VISIBLE : View.GONE);
        holder.leitnerLevel.setVisibility(level > -1 && level < 8 ? View.VISIBLE : View.GONE);
        // The box number is set even when its container is hidden. Concatenating with an empty
        // string keeps setText on the String overload.
        holder.leitnerLevelText.setText("" + level);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is clicked, so it is current even if rows have
                // shifted since binding. It is RecyclerView.NO_POSITION for a row that is being
                // removed.
                WordListActivity.scrollPosition = holder.getAdapterPosition();
                Intent intent = new Intent(activity, WordReviewActivity.class);
                // The category id comes from static state on WordListActivity, and the word id is
                // sent as a String extra.
                intent.putExtra("categoryId", WordListActivity.parentCategoryId);
                intent.putExtra("wordId", "" + word.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView word;
        public TextView notRead;
        public TextView finished;
        public RelativeLayout leitnerLevel;
        public TextView leitnerLevelText;

        public ViewHolder(View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.txt_word);
            notRead = itemView.findViewById(R.id.txt_notRead);
            finished = itemView.findViewById(R.id.txt_finished);
            leitnerLevel = itemView.findViewById(R.id.relative_leitnerLevel);
            leitnerLevelText = itemView.findViewById(R.id.txt_leitnerLevel);
        }
    }
}
