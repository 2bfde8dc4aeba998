/*
 * Builds every result row up front in prepare() and then serves those prebuilt views, so prepare()
 * has to run before the list can show anything. Each AudioPlayer item gives one row with its
 * prompt in English. Under the prompt, each sub-question gets a numbered line and one inflated
 * choice box per choice, coloured from ListeningTestActivity.selectedAnswers. Sub-question numbers
 * run on across items and double as the index into selectedAnswers. View types equal positions, so
 * each position gets its own holder wrapping its own row, and binding does nothing.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestResultActivity;

import java.util.ArrayList;
import java.util.List;

import data.AudioPlayer;
import model.Choice;
import model.Question;

/**
 * Result rows of a listening exercise: each item's sub-questions, numbered as on the listening
 * screen, with the right choice marked green and a wrong pick marked red.
 */
public class ListeningResultAdapter extends RecyclerView.Adapter<ListeningResultAdapter.ViewHolder> {
    public ListeningTestResultActivity activity;
    public List<AudioPlayer> items;
    public ArrayList<View> rows = new ArrayList<>();

    public ListeningResultAdapter(ListeningTestResultActivity activity, List<AudioPlayer> items) {
        this.activity = activity;
        // A null list is replaced by an empty one, so prepare() then builds no rows and
        // getItemCount() gives 0.
        this.items = items == null ? new ArrayList<AudioPlayer>() : items;
    }

    public void prepare() {
        // Clearing first lets prepare() run again without doubling the rows.
        rows.clear();
        int questionNumber = 0;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (AudioPlayer item : items) {
            View row = inflater.inflate(R.layout.item_listening_result, null, false);
            // Inflating with no parent leaves the row without layout params, so full width and
            // content height are set by hand.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) row.findViewById(R.id.txt_itemQuestion)).setText(G.getTextInLanguage(item.question, "en"));
            LinearLayout results = row.findViewById(R.id.linear_itemResults);
            for (Question question : item.questions) {
                // q counts every sub-question seen so far across all items: if the first item has
                // 2 questions, the second item's first question gets q = 2, is shown as "3." and
                // is looked up at selectedAnswers index 2.
                int q = questionNumber++;
                TextView questionText = new TextView(activity);
                questionText.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
                questionText.setText((q + 1) + ". " + question.text);
                results.addView(questionText);
                Integer selected = (Integer) ListeningTestActivity.selectedAnswers.get(q);
                for (int c = 0; c < question.choices.size(); c++) {
                    Choice choice = question.choices.get(c);
                    LinearLayout choiceView = (LinearLayout) inflater.inflate(R.layout.reading_test_result_choice_item, results, false);
                    ((TextView) choiceView.findViewById(R.id.txt_choice)).setText(choice.text);
                    ImageView imgTrue = choiceView.findViewById(R.id.img_choiceTrue);
                    ImageView imgFalse = choiceView.findViewById(R.id.img_choiceFalse);
                    imgTrue.setVisibility(View.GONE);
                    imgFalse.setVisibility(View.GONE);
                    // A choice turns red only when it is the picked index and it is wrong; a
                    // missing answer (null) marks nothing red. The correct choice is always green,
                    // picked or not, and the two cases never meet on one choice.
                    if (selected != null && selected == c && !choice.isCorrect) {
                        choiceView.setBackgroundResource(R.drawable.bg_red_choice_wrong);
                        imgFalse.setVisibility(View.VISIBLE);
                    }
                    if (choice.isCorrect) {
                        choiceView.setBackgroundResource(R.drawable.bg_green_choice_correct);
                        imgTrue.setVisibility(View.VISIBLE);
                    }
                    results.addView(choiceView);
                }
            }
            rows.add(row);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder can take the prebuilt row at
        // that index and no row is recycled into another position.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(rows.get(viewType));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
