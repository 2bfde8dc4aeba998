// Stand-in for SheetSelection (bottom-sheet list), which cannot be had here: written from its callers.
package com.minibugdev.sheetselection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Stand-in for SheetSelection (the library is not available here): a bottom sheet listing items, built from the "SheetSelection:ARGS_*" arguments. It shows
 * the drag indicator, the title, and a search box when those are on; the selected row is marked.
 * Typing filters the rows by their text (the not-found text shows when none is left). A tap on a
 * row closes the sheet and calls the item-click listener with the item and its position in the full list.
 */
public class SheetSelection extends BottomSheetDialogFragment {
    public Function2 onItemClickListener;
    public ArrayList<SheetSelectionItem> items = new ArrayList<>();
    public int selectedPosition = -1;
    public LinearLayout rows;
    public TextView notFound;

    public void setOnItemClickListener(Function2 listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getTheme() {
        int theme = getArguments() == null ? 0 : getArguments().getInt("SheetSelection:ARGS_THEME");
        return theme != 0 ? theme : super.getTheme();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ArrayList<SheetSelectionItem> argItems = args.getParcelableArrayList("SheetSelection:ARGS_ITEMS");
        if (argItems != null)
            items = argItems;
        selectedPosition = args.getInt("SheetSelection:ARGS_SELECTED_POSITION", -1);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(8), dp(16), dp(16));
        if (args.getBoolean("SheetSelection:ARGS_SHOW_DRAGGED_INDICATOR")) {
            View indicator = new View(context);
            indicator.setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(4));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = dp(8);
            root.addView(indicator, params);
        }
        String title = args.getString("SheetSelection:ARGS_TITLE");
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setPadding(0, dp(8), 0, dp(8));
            root.addView(titleView);
        }
        if (args.getBoolean("SheetSelection:ARGS_SEARCH_ENABLED")) {
            EditText search = new EditText(context);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    showRows(s.toString());
                }
            });
            root.addView(search);
        }
        notFound = new TextView(context);
        notFound.setText(args.getString("SheetSelection:ARGS_SEARCH_NOT_FOUND_TEXT"));
        notFound.setGravity(Gravity.CENTER);
        notFound.setPadding(0, dp(16), 0, dp(16));
        root.addView(notFound);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        root.addView(scroll);
        showRows("");
        return root;
    }

    public void showRows(String query) {
        rows.removeAllViews();
        String needle = query.trim().toLowerCase();
        for (int i = 0; i < items.size(); i++) {
            final SheetSelectionItem item = items.get(i);
            final int position = i;
            if (!needle.isEmpty() && (item.value == null || !item.value.toLowerCase().contains(needle)))
                continue;
            TextView row = new TextView(requireContext());
            row.setText(item.value);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(0, dp(12), 0, dp(12));
            if (item.icon != null)
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            if (i == selectedPosition) {
                row.setTypeface(Typeface.DEFAULT_BOLD);
                row.setTextColor(Color.rgb(16, 88, 209));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onItemClickListener != null)
                        onItemClickListener.invoke(item, position);
                }
            });
            rows.addView(row);
        }
        notFound.setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stand-in for SheetSelection.Builder: the fragment manager comes from the activity.
     */
    public static class Builder {
        /**
         * This builder only stores what it is given. It has no theme(), build() or show() here,
         * unlike the library's builder, whose show() puts the sheet on screen, so none of these
         * fields ever reach the fragment's arguments. themeId has no setter and stays 0.
         */
        public FragmentManager manager;
        public int themeId = 0;
        public String title;
        public List<SheetSelectionItem> items = new ArrayList<>();
        public int selectedPosition = -1;
        public boolean showDraggedIndicator = false;
        public boolean searchEnabled = false;
        public String searchNotFoundText;
        public Function2 listener;

        public Builder(Context context) {
            manager = context instanceof FragmentActivity ? ((FragmentActivity) context).getSupportFragmentManager() : null;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder items(List<SheetSelectionItem> items) {
            this.items = items;
            return this;
        }

        public Builder selectedPosition(int position) {
            selectedPosition = position;
            return this;
        }

        public Builder showDraggedIndicator(boolean show) {
            showDraggedIndicator = show;
            return this;
        }

        public Builder searchEnabled(boolean enabled) {
            searchEnabled = enabled;
            return this;
        }

        public Builder searchNotFoundText(String text) {
            searchNotFoundText = text;
            return this;
        }

        public Builder onItemClickListener(Function2 listener) {
            this.listener = listener;
            return this;
        }
    }
}
