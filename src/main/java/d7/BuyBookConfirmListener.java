package d7;

import android.content.DialogInterface;
import android.content.Intent;

import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import data.BookItem;
import data.BookPackage;

import java.util.List;
import java.util.Map;

/**
 * Confirm button of the word card's "you did not buy the book" dialog: opens the package store at
 * the package holding the word's book (the whole store when no package holds it). Nothing is added
 * to Leitner.
 */
public final class BuyBookConfirmListener implements DialogInterface.OnClickListener {
    public final WordCardBottomSheet bottomSheet;
    public final BookItem book;

    public BuyBookConfirmListener(WordCardBottomSheet bottomSheet, BookItem book) {
        this.bottomSheet = bottomSheet;
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(this.bottomSheet.requireActivity(), BuyPackagesActivity.class);
        if (this.book != null) {
            for (Map.Entry<Integer, List<String>> entry : BookPackage.categories.entrySet()) {
                if (entry.getValue().contains(this.book.id) && BookPackage.packagesById.containsKey(entry.getKey())) {
                    intent.putExtra("package_id", "" + entry.getKey());
                    break;
                }
            }
        }
        this.bottomSheet.requireActivity().startActivity(intent);
        this.bottomSheet.dismiss();
    }
}
