package adapters;

import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import java.util.ArrayList;

/**
 * The rows of list type 2 for the listening, reading and grammar lists, shown on the flattened
 * card: the same rows and routing as CategoryListAdapter (an exercise, fetching its sound clips
 * first when they are missing, or the next level).
 */
public class SubcategoryAdapter extends CategoryListAdapter {

    public SubcategoryAdapter(CategoryListType2Activity activity, ArrayList categories) {
        super(categories, activity, activity);
    }
}
