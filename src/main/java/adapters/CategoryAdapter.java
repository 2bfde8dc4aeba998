/*
 * Shows categories in a RecyclerView and shares its row logic with CategoryListAdapter. bind fills
 * a row, and openCategory routes a tapped category. Routing goes to the books router, to a
 * sound-clip download, to a reading or listening test, or to the word list. A tap stores the row
 * index on the host before opening. A download request goes through BaseActivity's static fields
 * followed by downloadImages, and the category is then not opened.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

import java.io.File;
import java.util.List;

import data.AudioPlayer;
import data.BookItem;

/**
 * The categories of list type 1. Tapping one remembers its row for the way back and opens it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    public Activity activity;
    public CategoryListType1Activity host;
    public List<BookItem> categories;

    public CategoryAdapter(Activity activity, CategoryListType1Activity host, List<BookItem> categories) {
        this.activity = activity;
        this.host = host;
        this.categories = categories;
    }

    /**
     * Opens a category: one with sub-categories goes through the books router; a leaf opens its
     * listening or reading exercise (or first fetches the category's sound clips when one is
     * missing), otherwise its word list.
     */
    public static void openCategory(BookItem category, BaseActivity activity) {
        // Sub-categories come first: a category with any children never reaches the audio check.
        if (category.getChildren().size() > 0) {
            BooksActivity.startCategoryActivity(category, activity, BooksActivity.showReviewedBooks);
            return;
        }
        Intent intent;
        // The category is an exercise only when itemsByCategory holds at least one item for its
        // id; a null or empty list falls through to the word list.
        List<AudioPlayer> items = AudioPlayer.itemsByCategory.get(category.id);
        if (items != null && items.size() > 0) {
            for (AudioPlayer item : items) {
                // An item whose audio name is empty or "null" in any case is skipped and needs no
                // file.
                if (item.audioFile.length() == 0 || item.audioFile.toLowerCase().equals("null")) continue;
                // The expected file is downloadsDir/listening/ plus the name up to its last dot,
                // e.g. "clip1.mp3" is looked for as listening/clip1.
                if (!new File(BaseActivity.downloadsDir + "/listening/" + item.audioFile.substring(0, item.audioFile.lastIndexOf("."))).exists()) {
                    // The first missing file stops the loop. The download settings go into
                    // BaseActivity's static fields, downloadImages runs, and the method returns
                    // without opening the category.
                    BaseActivity.showDownloadProgress = true;
                    BaseActivity.requestType = 1;
                    BaseActivity.imagesDownloadUrl = G.serverUrl + "/getListeningCategorySoundClip/" + category.id + "?Authorization=" + BaseActivity.loginToken;
                    activity.downloadImages();
                    return;
                }
            }
            // Only the first item's type is checked: type 2 opens the reading test, and any other
            // type opens the listening test.
            intent = new Intent(activity, items.get(0).type == 2 ? ReadingTestActivity.class : ListeningTestActivity.class);
            intent.putExtra("categoryId", category.id);
        } else {
            // The word list gets the id under "parentCategoryId", while the tests get it under
            // "categoryId".
            intent = new Intent(activity, WordListActivity.class);
            intent.putExtra("parentCategoryId", category.id);
        }
        activity.startActivity(intent);
    }

    /** Title, description and (when the category has one) its package image. */
    public static void bind(ViewHolder holder, BookItem category, Activity activity, String language) {
        holder.title.setText(G.getTextInLanguage(category.title, language));
        holder.description.setText(G.getTextInLanguage(category.description, language));
        // Visibility is set on every bind because rows are recycled. Without this, an image hidden
        // for one category would stay hidden for the next.
        holder.image.setVisibility(category.imageName.length() > 0 ? View.VISIBLE : View.GONE);
        if (category.imageName.length() > 0)
            BaseActivity.loadImage(activity, category.imageName.replace(".jpg", ""), 2, holder.image);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookItem category = categories.get(position);
        bind(holder, category, activity, host.getDeviceLanguage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row index is stored on the host before opening, so the list can scroll back
                // to it later.
                host.scrollPosition = holder.getAdapterPosition();
                openCategory(category, host);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_category);
            title = itemView.findViewById(R.id.txt_categoryTitle);
            description = itemView.findViewById(R.id.txt_categoryDescription);
        }
    }
}
