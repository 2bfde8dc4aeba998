/*
 * Builds every listening row up front in prepare() instead of in onCreateViewHolder. The position
 * is returned as the view type, so RecyclerView asks for the prebuilt row of each position and
 * never reuses a row for another. prepare() appends each row's widgets and texts to
 * ListeningTestActivity's static lists in item order, so index i of those lists belongs to item i.
 * The exceptions are the radio groups and answer maps, which are indexed by sub-question.
 * prepare() must run before the list is shown, and those static lists must start empty, because
 * prepare() only appends and onBindViewHolder reads by position.
 */
package adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import java.util.ArrayList;

import data.AudioPlayer;
import me.tankery.lib.circularseekbar.CircularSeekBar;
import model.Choice;
import model.Question;

/**
 * Rows of the listening screen: play button and ring, transcript, the item's question and one
 * group of choices per sub-question. prepare() builds every row once, in item order, so the
 * screen's static view lists line up with its items, and numbers the sub-questions across the
 * whole list (selectedAnswers starts at -1, correctAnswers holds the right choice).
 */
public class ListeningAdapter extends RecyclerView.Adapter<ListeningAdapter.ViewHolder> {
    public ListeningTestActivity activity;
    public ArrayList<AudioPlayer> items;
    public ArrayList<View> rows = new ArrayList<>();

    public ListeningAdapter(ListeningTestActivity activity, ArrayList<AudioPlayer> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Converts the font setting to sp as 12 plus a tenth of it, e.g. a fontSize of 40 gives 16sp.
     */
    public static float textSizeFor(int fontSize) {
        return 12 + fontSize / 10f;
    }

    public void prepare() {
        // Only rows is cleared here; the activity's static lists keep whatever they already hold.
        rows.clear();
        // Sub-question numbers run across all items, so the second item's first sub-question
        // continues from the first item's last.
        int questionNumber = 0;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int position = 0; position < items.size(); position++) {
            final int index = position;
            AudioPlayer item = items.get(position);
            // Inflating without a parent drops the XML root's layout params, so the full-width
            // params are set on the next line.
            View row = inflater.inflate(R.layout.item_listening, null, false);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView play = row.findViewById(R.id.img_itemPlay);
            CircularSeekBar seekBar = row.findViewById(R.id.seek_item);
            // The ring only shows playback progress; disabling it stops touches from changing it.
            seekBar.setEnabled(false);
            ListeningTestActivity.playButtons.add(play);
            ListeningTestActivity.seekBars.add(seekBar);
            // audioAvailable needs a Boolean for every position. A false hides the controls, but
            // they are still added to the static lists so the indices stay aligned.
            if (!(boolean) ListeningTestActivity.audioAvailable.get(position)) {
                play.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
            }
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen's own play button does the playing: it pauses the track that
                    // plays, and plays the current track.
                    View mainPlay = activity.findViewById(R.id.img_play);
                    // There are three cases. If this track is playing, one click on the main
                    // button pauses it. If this track is paused, one click plays it. For another
                    // track, any playing track is paused, the player is released and currentIndex
                    // moves before the final click plays the new track.
                    boolean same = index == ListeningTestActivity.currentIndex;
                    boolean wasPlaying = ListeningTestActivity.isPlaying;
                    if (wasPlaying) mainPlay.performClick();
                    if (!same) {
                        if (ListeningTestActivity.mediaPlayer != null) {
                            // The old track's player is released and the field cleared before
                            // currentIndex is changed.
                            ListeningTestActivity.mediaPlayer.release();
                            ListeningTestActivity.mediaPlayer = null;
                        }
                        ListeningTestActivity.currentIndex = index;
                    }
                    if (!same || !wasPlaying) mainPlay.performClick();
                }
            });

            TextView text = row.findViewById(R.id.txt_itemText);
            ListeningTestActivity.textViews.add(text);
            ListeningTestActivity.englishTexts.add(item.text);
            // The Persian transcript falls back to the English text when details has no value
            // according to G.hasValue.
            ListeningTestActivity.persianTexts.add(G.hasValue(item.details) ? item.details : item.text);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFor(ListeningTestActivity.fontSize));

            TextView questionText = row.findViewById(R.id.txt_itemQuestion);
            ListeningTestActivity.questionTexts.add(questionText);
            // The item's question is always shown in English, whatever the app language.
            questionText.setText(G.getTextInLanguage(item.question, "en"));

            LinearLayout questionsLayout = row.findViewById(R.id.linear_itemQuestions);
            for (Question question : item.questions) {
                final int q = questionNumber++;
                TextView subQuestion = new TextView(activity);
                subQuestion.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
                subQuestion.setText((q + 1) + ". " + question.text);
                questionsLayout.addView(subQuestion);

                RadioGroup group = new RadioGroup(activity);
                // -1 marks a sub-question that has not been answered yet.
                ListeningTestActivity.selectedAnswers.put(q, -1);
                for (int c = 0; c < question.choices.size(); c++) {
                    Choice choice = question.choices.get(c);
                    // Only the first choice marked correct is recorded. A question with no correct
                    // choice gets no entry in correctAnswers.
                    if (choice.isCorrect && !ListeningTestActivity.correctAnswers.containsKey(q))
                        ListeningTestActivity.correctAnswers.put(q, c);
                    RadioButton button = new RadioButton(activity);
                    // Each button needs its own id for the RadioGroup to keep one button checked
                    // and report it through checkedId.
                    button.setId(View.generateViewId());
                    button.setText(choice.text);
                    // The tag holds the choice index, which the listener stores as the answer.
                    button.setTag(c);
                    group.addView(button);
                }
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        View checked = radioGroup.findViewById(checkedId);
                        // When the group is cleared, checkedId is -1, findViewById returns null,
                        // and the stored answer stays as it was.
                        if (checked != null)
                            ListeningTestActivity.selectedAnswers.put(q, (Integer) checked.getTag());
                    }
                });
                ListeningTestActivity.optionGroups.add(group);
                questionsLayout.addView(group);
            }
            rows.add(row);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning a distinct type per position keeps each prebuilt row tied to its own position
        // and passes that position to onCreateViewHolder.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(rows.get(viewType));
    }

    /**
     * The transcript is styled when its row is shown (setStyledText needs the resumed screen), in
     * the language the toggle is on.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The transcript view is looked up by position, which matches this row only because
        // prepare() appended the views in item order.
        TextView text = (TextView) ListeningTestActivity.textViews.get(position);
        BaseActivity.setStyledText(text, (String) (activity.persianMode ? ListeningTestActivity.persianTexts : ListeningTestActivity.englishTexts).get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows rows, so it stays zero until prepare() has run.
        return rows.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
