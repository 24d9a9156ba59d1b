package com.cyratro.sdk.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cyratro.sdk.network.RequestSender;

import java.net.URISyntaxException;
import java.util.List;

public final class IntentLauncher {
    /**
     * External opens any link; Internal only goes ahead when the landing page is a market link. A
     * null mode counts as External, as in modeToString.
     */
    public static void open(Context context, OpenMode mode, String landingPage, String token) {
        switch (mode == null ? OpenMode.External : mode) {
            case External:
                openUrl(context, landingPage);
                break;
            case Internal:
                openMarket(context, landingPage);
                break;
        }
    }

    public static void openMarket(Context context, String urlLink) {
        if (urlLink.toLowerCase().startsWith("market")) {
            openUrl(context, urlLink);
        }
    }

    public static void openUrl(Context context, String urlLink) {
        // Case-sensitive, unlike the market check in openMarket.
        if (urlLink.startsWith("intent://")) {
            openIntentUrl(context, urlLink);
        } else {
            launchView(context, urlLink);
        }
    }

    public static enum OpenMode {
        Internal, External;

    }

    private static void openIntentUrl(Context context, String urlLink) {
        try {
            Intent intent = IntentLauncher.parseIntent(urlLink);
            // The browsable category with the component and selector cleared means the link cannot
            // target a named component; it reaches only activities whose intent filters accept
            // browsable links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                // NEW_TASK lets the start succeed from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (intent.getPackage() != null) {
                // No app handles the intent: fall back to the Play Store page of the package it names
                String storeUrl = "https://play.google.com/store/apps/details?id=" + intent.getPackage();
                // The data's query is passed on as the referrer; for example "utm_source=x" is
                // appended as "&referrer=utm_source%3Dx".
                String referrer = intent.getData().getEncodedQuery();
                if (referrer != null) {
                    storeUrl += "&referrer=" + Uri.encode(referrer);
                }
                launchView(context, storeUrl);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void launchView(Context context, String urlLink) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW, IntentLauncher.parseUri(urlLink));
        ResolveInfo info = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default handler, or a default that is the system chooser, one candidate is
        // chosen here so the user sees no chooser.
        if (info == null || info.activityInfo.name.toLowerCase().contains("resolveractivity")) {
            List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                // Prefer the Play Store app for Play Store links
                if (urlLink.startsWith("https://play.google.com")) {
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index).activityInfo.name.contains(".finsky.")) {
                            launchResolved(context, i, list.get(index));
                            return;
                        }
                    }
                }
                // With no candidates, info stays as resolved above and launchResolved starts it,
                // or does nothing when it is null.
                info = list.get(0);
            }
        }
        launchResolved(context, i, info);
    }

    private static void launchResolved(Context context, Intent i, ResolveInfo info) {
        if (info != null) {
            // Setting the class makes the intent explicit, so exactly the chosen activity starts.
            i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Null and External both give "EXTERNAL"; only Internal gives "INTERNAL".
     */
    public static String modeToString(OpenMode mode) {
        if (mode == null) {
            return "EXTERNAL";
        }
        switch (mode) {
            case Internal:
                return "INTERNAL";
            case External:
            default:
                return "EXTERNAL";
        }
    }

    /**
     * Case-insensitive; null, "" or any other text gives null, which open treats as External.
     */
    public static OpenMode parseMode(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.equalsIgnoreCase("internal")) {
            return OpenMode.Internal;
        }
        if (name.equalsIgnoreCase("external")) {
            return OpenMode.External;
        }
        return null;
    }

    public static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    private static Intent parseIntent(String url) throws URISyntaxException {
        return Intent.parseUri(url, 0);
    }

    /**
     * A null list is skipped; otherwise the list is cleared right after being handed off, so a
     * second call with it sends nothing again.
     */
    public static void reportAndClear(List<String> urls, String type) {
        if (urls != null) {
            String[] array = urls.toArray(new String[urls.size()]);
            RequestSender.getInstance().request(array);

            urls.clear();
        }

    }
}
