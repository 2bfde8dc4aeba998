/*
 * Lists purchasable packages and reacts to purchase results. onCreate reads the optional
 * package_id and parent_package_id extras. onResume rebuilds the list each time, either as one
 * package by id (plus package 1 when that package has type 2) or as every package whose parentId
 * equals parentPackageId. It then sorts type 2 ahead of type 1 and binds a new adapter. Purchase
 * results arrive through onActivityResult and PurchaseHelper, and a purchase sends the user home;
 * back moves up one package level by relaunching this screen with the parent id.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.BookPackage;

import billing.PurchaseHelper;
import billing.PurchaseResultHandler;

import com.mehdi.selnodex.leitner.Connectivity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapters.PackageAdapter;

public class BuyPackagesActivity extends BaseActivity {

    public ArrayList<BookPackage> packages = new ArrayList<>();
    public BookPackage selectedPackage;

    public RecyclerView packageRecyclerView;
    public PackageAdapter packageAdapter;

    /**
     * Device language, refreshed on every resume and shared through the static field.
     */
    public static String languageCode = "en";
    /**
     * Zero means no single package was requested. In that case the list shows the children of
     * parentPackageId, whose default 0 selects the packages with parentId 0.
     */
    public int packageId = 0;
    public int parentPackageId = 0;
    /** Purchases the store confirmed that still wait for the server's confirmation. */
    public static int await_confirmation_number = 0;

    /** After a purchase: back to the home screen, closing the store. */
    public void returnToOurApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, and finish
        // closes this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    public final void renameDownloadedFiles() {
        super.renameDownloadedFiles();
        packageAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PurchaseHelper.instance.handleActivityResult(requestCode, resultCode, data, new PurchaseResultHandler() {
            @Override
            public void onUserCancel() {
                //No need for any operation
            }

            @Override
            public void onPurchased(BookPackage purchasedPackage) {
                // A non-null package shows the token message with {x} replaced by
                // await_confirmation_number, so 5 puts "5" into the text. With null, a count above
                // 100 shows the package message instead. In every case the screen then returns
                // home.
                if (purchasedPackage != null)
                    Toast.makeText(BuyPackagesActivity.this, getLocalizedString(BuyPackagesActivity.this, R.string.toast_successful_token_purchase).replace("{x}", "" + await_confirmation_number), Toast.LENGTH_LONG).show();
                else {
                    if (await_confirmation_number > 100)
                        Toast.makeText(BuyPackagesActivity.this, getLocalizedString(BuyPackagesActivity.this, R.string.toast_successful_package_purchase), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(BuyPackagesActivity.this, getLocalizedString(BuyPackagesActivity.this, R.string.toast_successful_token_purchase).replace("{x}", "" + await_confirmation_number), Toast.LENGTH_LONG).show();
                }
                returnToOurApp();
            }
        });
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, BuyPackagesActivity.class);
        // super.onBackPressed already closes this screen, and a package above level 0 also starts
        // a new instance on its parent's level. selectedPackage is set only when package_id was
        // given, so a list opened by parent id just closes.
        if (selectedPackage == null || selectedPackage.level == 0) {
            finish();
        } else {
            intent.putExtra("parent_package_id", "" + selectedPackage.parentId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_packages);


        Intent intent = getIntent();
        if (intent.hasExtra("parent_package_id")) {
            // The extras arrive as strings; Integer.parseInt throws NumberFormatException on a
            // value that is not a number.
            parentPackageId = Integer.parseInt(intent.getStringExtra("parent_package_id"));
        }
        if (intent.hasExtra("package_id")) {
            packageId = Integer.parseInt(intent.getStringExtra("package_id"));
        }

        // The inherited buy-packages button is hidden while the store screen itself is open.
        buyPackagesButton.setVisibility(View.GONE);

        TextView basePackageDescription = findViewById(R.id.txt_basePackagePrice);
        basePackageDescription.setText(getLocalizedString(this, R.string.activity_buy_package_base_package_desc));
    }

    @Override
    public final void onResume() {
        super.onResume();

        languageCode = getDeviceLanguage();
        // Cleared and refilled on every resume, with a fresh adapter below, so the list reflects
        // the current package data.
        packages.clear();

        if (packageId != 0) {
            selectedPackage = BookPackage.packagesById.get(packageId);
            packages.add(selectedPackage);
            if (selectedPackage.packageType == 2) {
                packages.add(BookPackage.packagesById.get(1));
            }
        } else {
            ArrayList<BookPackage> allPackages = new ArrayList<>();
            allPackages.addAll(BookPackage.allPackages);
            ArrayList<BookPackage> childPackages = new ArrayList<>();
            for (BookPackage bookPackage : allPackages) {
                if (bookPackage.parentId == parentPackageId) {
                    childPackages.add(bookPackage);
                }
            }
            packages = childPackages;
        }


        // finish only schedules closing, so the sort and adapter setup below still run on the
        // empty list.
        if (packages.size() == 0) {
            finish();
        }

        // Type 2 sorts before type 1 and all other pairs tie; Collections.sort is stable, so tied
        // packages keep their order.
        Collections.sort(packages, new Comparator<BookPackage>() {
            @Override
            public int compare(final BookPackage object1, final BookPackage object2) {
                if (object1.packageType == object2.packageType && object1.packageType == 2)
                    return 0;
                if (object1.packageType == 2 && object2.packageType == 1)
                    return -1;
                if (object1.packageType == 1 && object2.packageType == 2)
                    return 1;
                return 0;
            }
        });

        packageRecyclerView = findViewById(R.id.recycler_buyPackage);

        packageAdapter = new PackageAdapter(this, packages);
        packageAdapter.notifyDataSetChanged();

        packageRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        packageRecyclerView.setAdapter(packageAdapter);

    }

}
