/*
 * Builds a full-screen PopupWindow in which a dimmed overlay centres a bordered panel. The panel
 * shows either an opt-out page or a policy page inside contentHolder, with a close icon in its
 * top-right corner. All views are created once in the constructor and sized from the screen
 * metrics at that moment, using an integer density factor. showingPolicy records which page is up:
 * the full-text button switches to the policy page, and backListener either returns from it to the
 * opt-out page or dismisses the popup. Tapping the overlay also dismisses, and showAt resets the
 * content to the opt-out page on each open.
 */
package com.cyratro.sdk.core.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyratro.sdk.core.BannerSettings;
import com.cyratro.sdk.intent.ResourceDecoder;
import com.cyratro.sdk.intent.ScreenUtils;

public final class PrivacyPopup {

    private boolean readyFlag;
    /**
     * A whole-number scale derived from densityDpi / 160; it is used in place of a float density
     * for every dp-like size.
     */
    private int density;
    private int savedWidth;
    private int savedHeight;

    private int retryCount;
    public PopupWindow popupWindow;
    /**
     * True while the policy page is in contentHolder; backListener reads it to choose between
     * going back and dismissing.
     */
    boolean showingPolicy = false;
    /**
     * One params object shared by the panel views: full width, and height that wraps their
     * content.
     */
    ViewGroup.LayoutParams matchParams;
    LinearLayout optOutPage;
    LinearLayout policyPage;
    private LinearLayout contentHolder;

    // Constants
    private static final int STROKE_WIDTH = 3;
    private static final int PADDING_LARGE = 20;
    private static final int PADDING_SMALL = 5;

    /**
     * Applied on the long side of the screen: as the horizontal margin in landscape and as the
     * vertical margin in portrait.
     */
    private static final int MARGIN_LANDSCAPE = 40;
    private static final int MARGIN_PORTRAIT = 15;
    private static final int MARGIN_SMALL = 5;

    private static final float BASE_DENSITY_DPI = 160f; // Reference Pixel to DP density.
    private static final int INSET_LARGE = 20;

    // Strings

    private static final String OPT_OUT_DETAILS =
            "Even after providing your consent to this Policy, you are entitled to change your mind. " +
                    "If you do, you may opt out of the data collection, sharing process and targeted advertising " +
                    "services related to our Service. Please note that even if you opt-out, you may still receive " +
                    "content and advertising from us. Opting-out just means that the advertisements you do receive " +
                    "from us will not be targeted in any sort of way.";

    private static final String OPT_OUT_LABEL = "Click here to opt out";

    private static final int COLOR_LIGHT_GRAY = 0xFFCCCCCC;
    private static final int COLOR_GRAY = 0xFF888888;
    private static final int COLOR_OVERLAY = 0x88000000;
    private static final int COLOR_TRANSPARENT = Color.TRANSPARENT;
    private static final int COLOR_DARK_GRAY = 0xFF444444;
    private static final int COLOR_GREEN = Color.GREEN;
    private static final int COLOR_WHITE = Color.WHITE;
    private static final float CORNER_RADIUS_PANEL = 5.0f;
    private static final float CORNER_RADIUS_BUTTON = 5.0f;
    private static final String PRIVACY_POLICY_TEXT =
            "Please read our privacy policy carefully to get a clear understanding of how we " +
                    "collect, use, protect or otherwise handle your Personal Data.";
    private static final String FULL_TEXT_LABEL = "Full text you can find here";

    /**
     * Wired to the close icon and the opt-out button. From the policy page it swaps back to the
     * opt-out page and keeps the popup open; from the opt-out page it dismisses the popup.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public final void onClick(View backView) {
            if (showingPolicy) {
                showingPolicy = false;
                setContent(optOutPage);
            }
            else {
                popupWindow.dismiss();
            }
        }
    };


    /**
     * Sets the flag before swapping pages, so backListener treats the next press as a return to
     * the opt-out page.
     */
    View.OnClickListener fullTextListener = new View.OnClickListener() {
        @Override
        public final void onClick(View fulltextView) {
            showingPolicy = true;
            setContent(policyPage);
        }
    };

    /**
     * Attached to the full-screen overlay, so a tap on the dimmed area closes the popup.
     */
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public final void onClick(View dismissView) {
            popupWindow.dismiss();
        }
    };

    public PrivacyPopup(final Context context) {

        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(context);
        // Math.round on the float ratio gives 3 at 480 dpi and 2 at 320 dpi; 240 dpi (1.5) rounds
        // to 2 and 120 dpi (0.75) rounds to 1, so the factor stays above 0 for these buckets.
        density =  Math.round(metrics.densityDpi / BASE_DENSITY_DPI);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // A square screen counts as landscape.
        boolean isPortrait = height > width;

        // Layout paramaters

        int iconSizePixels = density * 20;

        int iconMarginPixels = density * MARGIN_SMALL;
        int horizontalMargin = (isPortrait ? MARGIN_PORTRAIT : MARGIN_LANDSCAPE) * density;
        // Example: a 1080 x 1920 portrait screen at 480 dpi gives a density of 3, a
        // horizontalMargin of 45 and a verticalMargin of 120, so the panel built below is 990 x
        // 1680 px.
        int verticalMargin = (isPortrait ? MARGIN_LANDSCAPE : MARGIN_PORTRAIT) * density;


        matchParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Build pages for paging.

        policyPage = new LinearLayout(context);
        policyPage.setPadding(
                PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density);
        // The corner radius scales with density, but the 3 px stroke does not.
        styleBox(
                policyPage, Color.WHITE, CORNER_RADIUS_PANEL * density, STROKE_WIDTH, COLOR_GRAY);
        policyPage.setLayoutParams(matchParams);

        ScrollView pagerScroller = new ScrollView(context);
        pagerScroller.setLayoutParams(matchParams);
        pagerScroller.setVerticalScrollBarEnabled(false);
        policyPage.addView(pagerScroller);

        // A ScrollView takes exactly one child, so the text goes into this container rather than
        // straight into the scroller.
        LinearLayout scrollContainer = new LinearLayout(context);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        scrollContainer.setLayoutParams(matchParams);
        pagerScroller.addView(scrollContainer);

        // Pager label
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER;

        TextView label = new TextView(context);
        // The policy text is rendered from the HTML held in BannerSettings, so tags in it appear
        // as formatting rather than as raw text.
        label.setText(Html.fromHtml(BannerSettings.getPrivacyPolicyHtml()));
        // This 10 is in raw pixels, unlike the density-scaled paddings around it.
        label.setPadding(0,0,0,10);
        label.setTextColor(COLOR_DARK_GRAY);
        scrollContainer.addView(label);

        // Opt-out pager
        optOutPage = new LinearLayout(context);
        optOutPage.setPadding(
                PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density);
        styleBox(optOutPage, Color.WHITE, CORNER_RADIUS_PANEL * density, STROKE_WIDTH, COLOR_GRAY);
        optOutPage.setLayoutParams(matchParams);

        ScrollView optOutScroller = new ScrollView(context);
        optOutScroller.setLayoutParams(matchParams);
        optOutScroller.setVerticalScrollBarEnabled(false);
        optOutPage.addView(optOutScroller);


        LinearLayout optOutContainer = new LinearLayout(context);
        optOutContainer.setOrientation(LinearLayout.VERTICAL);
        optOutContainer.setLayoutParams(matchParams);
        optOutScroller.addView(optOutContainer);


        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres each button horizontally within the vertical container.
        buttonParams.gravity = Gravity.CENTER;

        // Main text
        TextView title = new TextView(context);
        title.setText(PRIVACY_POLICY_TEXT);
        title.setPadding(0, 0, 0, 10);
        title.setTextColor(COLOR_DARK_GRAY);
        optOutContainer.addView(title);

        // Go Full
        Button goFull = new Button(context);
        styleBox(goFull, COLOR_LIGHT_GRAY, CORNER_RADIUS_BUTTON * density, 0, COLOR_TRANSPARENT);
        goFull.setText(FULL_TEXT_LABEL);
        goFull.setLayoutParams(buttonParams);
        // Wide horizontal padding with narrow vertical padding, for example 60 x 15 px at density
        // 3.
        goFull.setPadding(PADDING_LARGE*density, PADDING_SMALL*density, PADDING_LARGE*density, PADDING_SMALL*density);
        goFull.setOnClickListener(fullTextListener);
        optOutContainer.addView(goFull);

        // Details
        TextView details = new TextView(context);
        details.setText(OPT_OUT_DETAILS);
        details.setPadding(0, PADDING_LARGE*density, 0, 10);
        details.setTextColor(COLOR_DARK_GRAY);
        optOutContainer.addView(details);

        Button optOut = new Button(context);
        styleBox(optOut, COLOR_LIGHT_GRAY, CORNER_RADIUS_BUTTON * density, 0, COLOR_TRANSPARENT);
        optOut.setText(OPT_OUT_LABEL);
        optOut.setLayoutParams(buttonParams);
        optOut.setPadding(PADDING_LARGE*density, PADDING_SMALL*density, PADDING_LARGE*density, PADDING_SMALL*density);
        optOut.setOnClickListener(backListener);
        optOutContainer.addView(optOut);


        // Build popup window.

        // Create parent.
        final LinearLayout overlay = new LinearLayout(context);
        // The overlay fills the popup window, so this listener fires on taps outside the panel.
        overlay.setOnClickListener(dismissListener);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(COLOR_OVERLAY);

        // Setup dimensions
        RelativeLayout popupContent = new RelativeLayout(context);
        // The panel size is fixed at construction, so a later rotation does not resize it.
        LinearLayout.LayoutParams fillScreenParams = new LinearLayout.LayoutParams(
                width - horizontalMargin*2,
                height - verticalMargin*2);
        popupContent.setLayoutParams(fillScreenParams);
        popupContent.setGravity(Gravity.CENTER);
        overlay.addView(popupContent);

        ImageView closeButton = new ImageView(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                iconSizePixels,
                iconSizePixels
        );
        closeParams.setMargins(
                iconMarginPixels, iconMarginPixels, iconMarginPixels, iconMarginPixels);
        // Aligned right and, by RelativeLayout's default, to the top, so the icon sits in the
        // panel's top-right corner over the page.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeParams);
        closeButton.setOnClickListener(backListener);
        byte[] iconPngData = ResourceDecoder.decode(
                BannerSettings.getPrimaryIconData());
        // BitmapFactory returns null for unreadable bytes, which leaves the close icon blank but
        // still clickable.
        closeButton.setImageBitmap(BitmapFactory.decodeByteArray(iconPngData, 0, iconPngData.length));

        contentHolder = new LinearLayout(context);
        contentHolder.setLayoutParams(matchParams);
        // Initialize to show the opt-out page
        contentHolder.addView(optOutPage);

        popupContent.addView(contentHolder);
        // closeButton is added after contentHolder so that it draws on top of the page.
        popupContent.addView(closeButton);

        // MATCH_PARENT in both directions lets the dimmed overlay cover the whole window.
        popupWindow = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public final void showAt(View parent, int gravity, int x, int y) {
        // Shows the popup centred vertically on the parent's window, then puts the opt-out page
        // back, so a popup last left on the policy page opens on the opt-out page again.
        popupWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
        setContent(optOutPage);
    }


    /**
     * Opens as a drop-down under the anchor and leaves whichever page was last shown in place.
     */
    public final void showBelow(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Clearing first is needed because a view can have only one parent. Both pages live only in
     * contentHolder, so removing all views frees the page about to be added.
     */
    void setContent(View withContent) {
        contentHolder.removeAllViews();
        contentHolder.addView(withContent);
    }

    @SuppressLint("WrongConstant")
    private static void styleBox(View view, int colorHex, float cornerRadius,
                                    int outlineWidth, int outlineColor) {
        GradientDrawable defaultBox = new GradientDrawable();
        defaultBox.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        defaultBox.setCornerRadii(new float[] {
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius});
        defaultBox.setColor(colorHex);
        defaultBox.setStroke(outlineWidth, outlineColor);
        view.setBackground(defaultBox);
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    public final void dismiss()
    {
        popupWindow.dismiss();
    }

    /**
     * Builds the same policy page as the constructor does and replaces policyPage with it. It
     * reads density and matchParams, so the constructor must have set them first. The new page is
     * not placed in contentHolder until setContent is called with it.
     */
    private void buildPolicyPage(Context context) {
        policyPage = new LinearLayout(context);
        policyPage.setPadding(
                PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density);
        styleBox(
                policyPage, Color.WHITE, CORNER_RADIUS_PANEL * density, STROKE_WIDTH, COLOR_GRAY);
        policyPage.setLayoutParams(matchParams);

        ScrollView pagerScroller = new ScrollView(context);
        pagerScroller.setLayoutParams(matchParams);
        pagerScroller.setVerticalScrollBarEnabled(false);
        policyPage.addView(pagerScroller);

        LinearLayout scrollContainer = new LinearLayout(context);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        scrollContainer.setLayoutParams(matchParams);
        pagerScroller.addView(scrollContainer);

        // Pager label
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER;

        TextView label = new TextView(context);
        label.setText(Html.fromHtml(BannerSettings.getPrivacyPolicyHtml()));
        label.setPadding(0,0,0,10);
        label.setTextColor(COLOR_DARK_GRAY);
        scrollContainer.addView(label);

    }


    /**
     * Builds the same opt-out page as the constructor does, with its buttons wired to
     * fullTextListener and backListener, and replaces optOutPage with it. Like buildPolicyPage, it
     * relies on density and matchParams from the constructor, and it leaves contentHolder
     * untouched.
     */
    private void buildOptOutPage(Context context) {
        // Opt-out pager
        optOutPage = new LinearLayout(context);
        optOutPage.setPadding(
                PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density, PADDING_LARGE*density);
        styleBox(optOutPage, Color.WHITE, CORNER_RADIUS_PANEL * density, STROKE_WIDTH, COLOR_GRAY);
        optOutPage.setLayoutParams(matchParams);

        ScrollView optOutScroller = new ScrollView(context);
        optOutScroller.setLayoutParams(matchParams);
        optOutScroller.setVerticalScrollBarEnabled(false);
        optOutPage.addView(optOutScroller);


        LinearLayout optOutContainer = new LinearLayout(context);
        optOutContainer.setOrientation(LinearLayout.VERTICAL);
        optOutContainer.setLayoutParams(matchParams);
        optOutScroller.addView(optOutContainer);


        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER;

        // Main text
        TextView title = new TextView(context);
        title.setText(PRIVACY_POLICY_TEXT);
        title.setPadding(0, 0, 0, 10);
        title.setTextColor(COLOR_DARK_GRAY);
        optOutContainer.addView(title);

        // Go Full
        Button goFull = new Button(context);
        styleBox(goFull, COLOR_LIGHT_GRAY, CORNER_RADIUS_BUTTON * density, 0, COLOR_TRANSPARENT);
        goFull.setText(FULL_TEXT_LABEL);
        goFull.setLayoutParams(buttonParams);
        goFull.setPadding(PADDING_LARGE*density, PADDING_SMALL*density, PADDING_LARGE*density, PADDING_SMALL*density);
        goFull.setOnClickListener(fullTextListener);
        optOutContainer.addView(goFull);

        // Details
        TextView details = new TextView(context);
        details.setText(OPT_OUT_DETAILS);
        details.setPadding(0, PADDING_LARGE*density, 0, 10);
        details.setTextColor(COLOR_DARK_GRAY);
        optOutContainer.addView(details);

        Button optOut = new Button(context);
        styleBox(optOut, COLOR_LIGHT_GRAY, CORNER_RADIUS_BUTTON * density, 0, COLOR_TRANSPARENT);
        optOut.setText(OPT_OUT_LABEL);
        optOut.setLayoutParams(buttonParams);
        optOut.setPadding(PADDING_LARGE*density, PADDING_SMALL*density, PADDING_LARGE*density, PADDING_SMALL*density);
        optOut.setOnClickListener(backListener);
        optOutContainer.addView(optOut);

    }


}
