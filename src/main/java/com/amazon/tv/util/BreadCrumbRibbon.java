package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.view.LinearLayoutLTR;
import com.amazon.tv.view.MarqueeTextView;

import java.text.NumberFormat;
import java.util.Locale;

/** Ribbon showing the category name and the item number within the category */
public class BreadCrumbRibbon extends LinearLayoutLTR {
    /** A Locale based number formatter for display the item number label */
    private static NumberFormat sFormatter = NumberFormat.getNumberInstance(Locale.getDefault());

    /** The locale used by the formatter */
    private static Locale sFormatterLocale = Locale.getDefault();

    /** The animation durations in milliseconds */
    private static int sAnimationInMS, sAnimationOutMS, sDelayInMS;

    public BreadCrumbRibbon(Context context) {
        super(context);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreadCrumbRibbon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final Resources res = getContext().getResources();

        // Durations are static, so every ribbon shares them, and each inflation overwrites them
        // with the current settings.
        sAnimationInMS = LauncherLibrarySettings.getInstance().getAnimInt("Breadcrumb_Appear_Animation_Duration_(ms)");

        sAnimationOutMS = LauncherLibrarySettings.getInstance().getAnimInt("Breadcrumb_Vanish_Animation_Duration_(ms)");

        sDelayInMS = res.getInteger(R.integer.bread_crumb_animation_delay_ms);

        // The child views are looked up only here. The setters and getters below need inflation to
        // have finished, because until then these fields are null.
        mCategoryNameTextView = findViewById(R.id.ribbon_category_name_view);

        mCategoryItemNumberViewNumerator = findViewById(R.id.ribbon_item_number_view_numerator);
        mCategoryItemNumberViewSeparator = findViewById(R.id.ribbon_item_number_view_separator);
        mCategoryItemNumberViewDenominator = findViewById(R.id.ribbon_item_number_view_denominator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // If the locale has changed, replace our formatter
        Locale updated = Locale.getDefault();

        // The formatter is static and shared by all ribbons. It is rebuilt only when the default
        // locale differs from the one it was built for.
        if (!updated.equals(sFormatterLocale)) {
            sFormatterLocale = updated;
            sFormatter = NumberFormat.getNumberInstance(updated);
        }
    }

    /** The name of the category */
    private String mCategoryName;

    /** The MarqueeView object used to represent the category name */
    private MarqueeTextView mCategoryNameTextView;

    /** The view used to represent the category item number */
    private TextView mCategoryItemNumberViewNumerator, mCategoryItemNumberViewSeparator, mCategoryItemNumberViewDenominator;

    /** The currently selected item in the horizontal row */
    private int mCurrentItemNumInCategory;

    /** The total number of items in this category */
    private int mTotalItemsInCategory;

    /** The number of characters to translate off the screen in the current drawing state */
    private int mCategoryNameInsetCharCount;

    /** Last shown value of the numerator item number */
    private int mLastNumeratorShown = -1;

    /** Last shown value of the denominator item number */
    private int mLastDenominatorShown = -1;

    /** Updates the translation offset based off the incoming character count */
    public void setTranslateLeftCharCount(int characterCount) {
        // Keeps the current name and changes only the offset.
        setCategoryName(mCategoryName, characterCount);
    }

    public void setCategoryName(String categoryName) {
        setCategoryName(categoryName, mCategoryNameInsetCharCount);
    }

    public String getCategoryName() {
        return mCategoryNameTextView.getText().toString();
    }

    public String getCategoryItemNumber() {
        return mCategoryItemNumberViewNumerator.getText().toString();
    }

    public String getTotalCategoryItemsCount() {
        return mCategoryItemNumberViewDenominator.getText().toString();
    }

    /** Set the total number of titles in this category */
    public void setNumTitlesInCategory(int titleCount) {
        this.mTotalItemsInCategory = titleCount;
    }

    /**
     * @param categoryItem the index of the category item to show
     *            the first item is index 0 and the last is one less than the
     *            total number of items in set.
     */
    public void setItemIndexInCategory(int categoryItem) {
        // Stored one-based: index 0 becomes item 1, and index 9 of 10 becomes item 10.
        this.mCurrentItemNumInCategory = categoryItem + 1;
    }

    public void setItemNumberVisiblity(int visibility) {
        mCategoryItemNumberViewNumerator.setVisibility(visibility);
        mCategoryItemNumberViewSeparator.setVisibility(visibility);
        mCategoryItemNumberViewDenominator.setVisibility(visibility);

    }

    /** Sets the category name and the translation character position at the same time */
    private void setCategoryName(String name, int characterCount) {
        // Compared with the text the view currently shows, not with mCategoryName.
        boolean nameChanged = !TextUtils.equals(mCategoryNameTextView.getText(), name);

        // Only replace the text when it changed; otherwise stop any running marquee
        if (nameChanged) {
            mCategoryName = name;
            mCategoryNameTextView.setText(name);
        }
        else {
            MarqueeTextView mtv = mCategoryNameTextView;

            if (mtv.canMarquee()) {
                mtv.mScrollState = MarqueeTextView.ScrollState.STOPPED;
            }
        }

        // A null name is measured as empty, which clamps the offset to 0.
        name = name == null ? "" : name;

        // Clamps the offset to the name length. For a six-character name, 10 becomes 6 and -2
        // becomes 0. The clamped value is the one stored.
        characterCount = Math.max(0, Math.min(characterCount, name.length()));

        int delta = characterCount - mCategoryNameInsetCharCount;

        boolean charCountChanged = delta != 0;

        if (charCountChanged) {
            mCategoryNameInsetCharCount = characterCount;
        }

        // The whole ribbon shifts left by the measured width of the first characterCount
        // characters, so the name's leading characters slide off screen. Nothing is remeasured
        // when neither input changed.
        if (nameChanged || charCountChanged) {
            // Use the category name measured length to calculate the translation with respect to the font and length
            float categoryNameTextWidth = mCategoryNameTextView.getPaint().measureText(name, 0, characterCount);

            // Assign the translation to the layout
            setTranslationX(-categoryNameTextWidth);
        }
    }
}
