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
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;

import java.util.ArrayList;

import data.AudioPlayer;
import data.BookItem;
import data.LessonProgress;
import data.WordStore;
import utils.AppConstants;

/**
 * The lesson map: one row per unit, holding the unit's lessons (and games) one under another.
 * The lesson at row r and column c is tagged "ic_category_" + c + r. A lesson or game opens only
 * when the lesson before it in map order (games left out) is done ("t-f", "d-f", "np-t-f" or
 * 100 %), or when it has been started already.
 */
public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.ViewHolder> {
    public LearnEnglishCategoriesActivity activity;
    public ArrayList<BookItem> units;

    public UnitAdapter(LearnEnglishCategoriesActivity activity, ArrayList units) {
        this.activity = activity;
        this.units = units;
        // Walks the whole map once, so every lesson's lock is known before any row is drawn.
        String previousState = null;
        boolean first = true;
        for (BookItem unit : this.units) {
            for (BookItem lesson : lessonsOf(unit)) {
                String state = (String) AppConstants.lessonStates.get(lesson.id + "");
                LearnEnglishCategoriesActivity.unlockedLessons.put(lesson.id + "", first || isDone(previousState) || state != null);
                if (BaseActivity.currentGameId != 0 && LessonProgress.progressMap.get(lesson.id) == null
                        && LearnEnglishCategoriesActivity.underDevelopmentCategories != null && isEmptyLesson(lesson))
                    LearnEnglishCategoriesActivity.underDevelopmentCategories.add(lesson.id + "");
                // Games keep no finished state of their own, so the next lesson waits on the
                // lesson before the games.
                if (!(lesson.id + "").contains("g")) {
                    previousState = state;
                    first = false;
                }
            }
        }
    }

    public static boolean isDone(String state) {
        return state != null && (state.equals("t-f") || state.equals("d-f") || state.equals("np-t-f") || state.equals("100"));
    }

    /**
     * A book lesson with no stored questions, no exercise items and no words has nothing to show.
     */
    public static boolean isEmptyLesson(BookItem lesson) {
        return AudioPlayer.itemsByCategory.get(lesson.id) == null
                && (WordStore.getWordsByCategory(lesson.id) == null || WordStore.getWordsByCategory(lesson.id).size() == 0);
    }

    /**
     * A unit's lessons in map order: a child with children of its own (a row) gives its children;
     * a unit without children is a lesson itself.
     */
    public static ArrayList<BookItem> lessonsOf(BookItem unit) {
        ArrayList<BookItem> lessons = new ArrayList<>();
        if (unit.getChildren().size() == 0) lessons.add(unit);
        for (BookItem child : unit.getChildren()) {
            if (child.getChildren().size() > 0)
                lessons.addAll(child.getChildren());
            else
                lessons.add(child);
        }
        return lessons;
    }

    /**
     * Lesson ids end in c1..c3 (lessons) or g1/g2 (spelling bee, hangman); a lesson with a title
     * of its own shows that instead.
     */
    public String titleOf(BookItem lesson) {
        if (G.hasValue(lesson.title)) return G.formatText(lesson.title);
        String id = lesson.id + "";
        int r = id.lastIndexOf("r");
        String suffix = r > -1 ? id.substring(r + 1) : id;
        if (suffix.contains("g1")) return BaseActivity.getLocalizedString(activity, R.string.dialog_learn_english_game_spelling_bee_title);
        if (suffix.contains("g2")) return BaseActivity.getLocalizedString(activity, R.string.dialog_learn_english_game_hang_man_title);
        if (suffix.endsWith("c1")) return BaseActivity.getLocalizedString(activity, R.string.dialog_learn_english_book_words_title_lesson_1);
        if (suffix.endsWith("c2")) return BaseActivity.getLocalizedString(activity, R.string.dialog_learn_english_book_words_title_lesson_2);
        if (suffix.endsWith("c3")) return BaseActivity.getLocalizedString(activity, R.string.dialog_learn_english_book_words_title_lesson_3);
        return "";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unit, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int row = position;
        BookItem unit = units.get(position);
        holder.title.setText(G.hasValue(unit.title) && unit.getChildren().size() > 0 ? G.formatText(unit.title) : "");
        holder.lessons.removeAllViews();
        ArrayList<BookItem> lessons = lessonsOf(unit);
        for (int c = 0; c < lessons.size(); c++) {
            final int column = c;
            final BookItem lesson = lessons.get(c);
            View lessonView = LayoutInflater.from(activity).inflate(R.layout.item_unit_lesson, holder.lessons, false);
            ImageView icon = lessonView.findViewById(R.id.img_lesson);
            TextView stateText = lessonView.findViewById(R.id.txt_lessonState);
            ((TextView) lessonView.findViewById(R.id.txt_lessonTitle)).setText(titleOf(lesson));
            icon.setTag("ic_category_" + column + row);

            String state = (String) AppConstants.lessonStates.get(lesson.id + "");
            Boolean unlocked = (Boolean) LearnEnglishCategoriesActivity.unlockedLessons.get(lesson.id + "");
            if (isDone(state)) {
                icon.setBackgroundResource(R.drawable.bg_lesson_done);
                stateText.setText("✓");
            } else if (unlocked == null || !unlocked) {
                icon.setBackgroundResource(R.drawable.bg_lesson_locked);
                stateText.setText("–");
            } else if (state != null && !state.equals("")) {
                icon.setBackgroundResource(R.drawable.bg_lesson_progress);
                stateText.setText(state + "%");
            } else {
                icon.setBackgroundResource(R.drawable.bg_lesson_open);
                stateText.setText("" + (column + 1));
            }

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LearnEnglishCategoriesActivity.currentCategoryId = lesson.id + "";
                    LearnEnglishCategoriesActivity.savedRow = row;
                    LearnEnglishCategoriesActivity.savedColumn = column;
                    LearnEnglishCategoriesActivity.showTooltip(v, row, column, true);
                }
            });
            holder.lessons.addView(lessonView);
        }
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout lessons;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_unitTitle);
            lessons = itemView.findViewById(R.id.linear_unitLessons);
        }
    }
}
