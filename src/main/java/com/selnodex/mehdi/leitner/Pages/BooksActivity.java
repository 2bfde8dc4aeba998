/*
 * Shows the top-level books for the current game in a horizontal zoom carousel or a two-column
 * grid, and opens the category screen for the chosen book. onCreate loads and orders the books and
 * builds both layout managers and the adapter. updateLayoutManager then applies whichever view
 * type the static isGridView holds, so the choice carries over to new instances. In carousel mode
 * an idle scroll updates selectedBook and fades in its title and description. The start button
 * passes selectedBook to startCategoryActivity, which picks the next activity from the book's
 * children, game type and layout type. The showReviewedBooks flag, read from the intent, swaps the
 * list for reviewed books and forces the multi-child route.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.AppSettingsHolder;
import data.BookItem;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapters.BookAdapter;
import com.azoft.carousellayoutmanager.CenterScrollListener;

public class BooksActivity extends BaseActivity {

    public ArrayList<BookItem> books = new ArrayList<>();
    public BookItem selectedBook;
    /**
     * Index of the book whose title and description are shown; it is compared with the carousel's
     * center position so the same text is not faded in again.
     */
    public int currentBookIndex = 0;

    public GridLayoutManager gridLayoutManager;
    public CarouselLayoutManager carouselLayoutManager;
    /** The scroll listener the current view type added; the next toggle removes it. */
    public RecyclerView.OnScrollListener viewTypeScrollListener;


    public LinearLayout bookDetailsLayout;
    public LinearLayout earnMoneyLayout;
    public RecyclerView bookRecyclerView;
    public RelativeLayout changeViewButton;
    public TextView titleView;
    public TextView descriptionView;
    /**
     * Static, so the grid or carousel choice is kept when the screen is created again.
     */
    public static boolean isGridView;
    /**
     * Static copy of the intent flag, read by the start button's listener when it routes the
     * selected book.
     */
    public static boolean showReviewedBooks;

    public BookAdapter bookAdapter;

    public BooksActivity() {
    }

    /**
     * Needs at least one child, because the first child's gameType becomes currentGameId. A single
     * child is opened directly unless reviewed books are shown. A learn-English child goes to
     * LearnEnglishCategoriesActivity, or to CategoryListType1Activity for layout 1 or 2. Any other
     * child maps layout 1, 2 and 3 to Type1, Type2 and WordListActivity. Otherwise the first
     * child's layout picks Type1 for 1 or Type2 for 2 or 3, and a learn-English book overrides
     * that choice below.
     */
    public static void startCategoryActivity(BookItem book, Activity activity, boolean shouldShowReviewedBooks) {
        Intent intent = null;
        List<BookItem> books = book.getChildren();
        currentGameId = books.get(0).gameType;

        if (books.size() == 1 && !shouldShowReviewedBooks) {
            BookItem childBook = books.get(0);
            if (childBook.gameType == BookItem.learnEnglishGameType) {
                intent = new Intent(activity, LearnEnglishCategoriesActivity.class);
                if (childBook.layoutType == 2 || childBook.layoutType == 1)
                    intent = new Intent(activity, CategoryListType1Activity.class);
            } else {
                switch (childBook.layoutType) {
                    case 1:
                        intent = new Intent(activity, CategoryListType1Activity.class);
                        break;
                    case 2:
                        intent = new Intent(activity, CategoryListType2Activity.class);
                        break;
                    case 3:
                        intent = new Intent(activity, WordListActivity.class);
                        break;
                }
            }
            // The single-child path passes the child's id as a string and starts in a new task.
            // For example, one non-learn-English child with id 7 and layout 3 opens
            // WordListActivity with parentCategoryId "7".
            intent.putExtra("parentCategoryId", "" + childBook.id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return;
        }


        if (books.get(0).layoutType == 1)
            intent = new Intent(activity, CategoryListType1Activity.class);
        if (books.get(0).layoutType == 2 || books.get(0).layoutType == 3)
            intent = new Intent(activity, CategoryListType2Activity.class);
        // A learn-English book goes to LearnEnglishCategoriesActivity. It falls back to
        // CategoryListType1Activity when it is top-level (parentId "0") with more than one child,
        // or when its own layout is 1.
        if (book.gameType == BookItem.learnEnglishGameType) {
            intent = new Intent(activity, LearnEnglishCategoriesActivity.class);
            if (book.getChildren().size() > 1 && book.parentId.equals("0"))
                intent = new Intent(activity, CategoryListType1Activity.class);
            if (book.layoutType == 1)
                intent = new Intent(activity, CategoryListType1Activity.class);
        }
        // Unlike the single-child path, this one passes book.id itself and keeps the default
        // launch flags.
        intent.putExtra("parentCategoryId", book.id);
        activity.startActivity(intent);
    }

    @Override
    public final void onAfterInflate() {
        Boolean goToLeitner = getIntent().getBooleanExtra("goToLeitner", false);

        // When launched with goToLeitner, opens LeitnerBooksActivity on top; REORDER_TO_FRONT
        // brings an existing instance forward instead of creating another.
        if (goToLeitner) {
            Intent intent = new Intent(this, LeitnerBooksActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public final void renameDownloadedFiles() {
        super.renameDownloadedFiles();
        // After the base class's rename step, the book rows are rebound so they reflect the
        // change.
        bookAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);

        showReviewedBooks = false;
        ensureStoragePermission(this);

        toolbarLayout.setVisibility(View.VISIBLE);

        // Loads the categories whose parent is "0" for the current game. The excluded book is then
        // dropped, which removes only the first equal entry.
        books = BookItem.getCategories(currentGameId, "0");

        books.remove(BookItem.excludedBook);

        // Moves books whose parentId is "0" ahead of the rest, and every other pair ties.
        // Collections.sort is stable, so each group keeps its loaded order.
        Collections.sort(books, new Comparator<BookItem>() {
            @Override
            public int compare(final BookItem object1, final BookItem object2) {
                if (object1.parentId.equals("0") && object2.parentId.equals("0"))
                    return 0;
                if (object1.parentId.equals("0") && !object2.parentId.equals("0"))
                    return -1;
                if (!object1.parentId.equals("0") && object2.parentId.equals("0"))
                    return 1;
                return 0;
            }
        });
        // Extracts shouldShowReviewedBooks from intent and saves it to showReviewedBooks.
        showReviewedBooks = getIntent().getBooleanExtra("shouldShowReviewedBooks", false);

        // In reviewed mode the list is replaced outright, so the exclusion and ordering above do
        // not apply to it.
        if (showReviewedBooks)
            books = BookItem.getReviewedBooks(0);

        // .removeAll(Collections.singleton(null)) just removes all null values from the books list.
        books.removeAll(Collections.singleton(null));


        bookDetailsLayout = (LinearLayout) findViewById(R.id.linear_bookDetails);

        bookRecyclerView = (RecyclerView) findViewById(R.id.discreteScrollView_book);
        bookAdapter = new BookAdapter(this, books);
        bookAdapter.notifyDataSetChanged();
        // Both managers are built once and swapped by updateLayoutManager. The
        // CenterScrollListener stays on the view in both modes, because updateLayoutManager
        // removes only its own listener.
        gridLayoutManager = new GridLayoutManager(this, 2);
        carouselLayoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        carouselLayoutManager.setPostLayoutListener(new com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener());
        carouselLayoutManager.requestLayout();
        bookRecyclerView.addOnScrollListener(new CenterScrollListener());

        bookRecyclerView.setLayoutManager(carouselLayoutManager);

        // Replaces the carousel set just above with the grid when isGridView is already true.
        updateLayoutManager();

        changeViewButton = (RelativeLayout) findViewById(R.id.relative_changeViewType);
        // With a single book there is nothing to browse, so the view-type toggle is hidden.
        if (books.size() == 1)
            changeViewButton.setVisibility(View.GONE);

        changeViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                isGridView = !isGridView;
                updateLayoutManager();

            }
        });

        titleView = (TextView) findViewById(R.id.txt_bookTitle);
        descriptionView = (TextView) findViewById(R.id.txt_bookDescription);

        // The details start on the first book, matching currentBookIndex 0 and selectedBook below;
        // the list must not be empty at this point.
        titleView.setText(G.formatText(books.get(0).title));
        descriptionView.setText(G.getTextInLanguage(books.get(0).description, getDeviceLanguage()));

        bookRecyclerView.setHasFixedSize(true);

        // A non-zero appVariant hides the inherited close button; the earn-money panel shows only
        // when earnMoneyMode is 1 in such a variant.
        if (AppSettingsHolder.getInstance().appVariant != 0) {
            closeButton.setVisibility(View.INVISIBLE);
        }

        earnMoneyLayout = (LinearLayout) findViewById(R.id.linear_earnMoney);
        if (AppSettingsHolder.getInstance().earnMoneyMode == 1 && AppSettingsHolder.getInstance().appVariant != 0)
            earnMoneyLayout.setVisibility(View.VISIBLE);
        else
            earnMoneyLayout.setVisibility(View.GONE);

        selectedBook = books.get(0);
        Button startButton = (Button) findViewById(R.id.btn_start_learning);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Sets currentGameId from the selected book before routing; startCategoryActivity
                // then overwrites it with the first child's gameType.
                currentGameId = selectedBook.gameType;
                startCategoryActivity(selectedBook, currentActivity, showReviewedBooks);
            }
        });
    }

    /**
     * Switches the recycler between grid and carousel according to isGridView. The listener added
     * by the previous call is removed first, so toggling does not stack listeners. The adapter is
     * set again after the layout manager changes.
     */
    public final void updateLayoutManager() {
        bookRecyclerView.removeOnScrollListener(viewTypeScrollListener);
        if (isGridView) {
            bookRecyclerView.setLayoutManager(gridLayoutManager);

            // Grid mode hides the details panel, and selectedBook keeps whatever book the carousel
            // last centered.
            bookDetailsLayout.setVisibility(View.GONE);
            // Scroll listener used while the grid layout is shown
            bookRecyclerView.addOnScrollListener(viewTypeScrollListener = new RecyclerView.OnScrollListener() {
            });

        } else {
            bookRecyclerView.setLayoutManager(carouselLayoutManager);
            bookDetailsLayout.setVisibility(View.VISIBLE);

            bookRecyclerView.addOnScrollListener(viewTypeScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Acts only once scrolling stops, when the centered position becomes
                    // selectedBook. The text changes only if the index changed; for example,
                    // settling on 2 after 0 fades in book 2's title and description, each call
                    // with duration argument 300.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int curIndex = carouselLayoutManager.getCenterItemPosition();
                        selectedBook = books.get(curIndex);

                        if (currentBookIndex != curIndex) {
                            BookItem updatedBook = books.get(curIndex);
                            String newBookTitle = G.formatText(updatedBook.title);
                            String newBookDescription = G.getTextInLanguage(updatedBook.description, getDeviceLanguage());
                            fadeOutAndSetText(titleView, newBookTitle, 300);
                            fadeOutAndSetText(descriptionView, newBookDescription, 300);
                            currentBookIndex = curIndex;
                        }

                    }
                }
            });
        }
        bookRecyclerView.setAdapter(bookAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateLeitnerProgressIcons();

        // Repeats the earn-money check on each resume and refreshes the token count from
        // userTokens, so a change made elsewhere shows on return. Setting the click listener again
        // replaces the previous one.
        if (AppSettingsHolder.getInstance().earnMoneyMode == 1 && AppSettingsHolder.getInstance().appVariant != 0) {
            earnMoneyLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_tokenCount)).setText(userTokens + "");

            TextView tokenIntroductionText = (TextView) findViewById(R.id.txt_tokenIntroduction);
            tokenIntroductionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent introductionIntent = new Intent(currentActivity, TokenIntroductionActivity.class);
                    startActivity(introductionIntent);
                }
            });
        }
    }
}
