/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * text and link checks.
 */
package com.kcode.lib.utils;

import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    private static final Pattern LINK = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);
    private static final Pattern TIKTOK_VIDEO = Pattern.compile("^(.*?/video/\\d+)");

    /** Whether the text is a web address (with or without scheme), not a set of search words. */
    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /** Whether the text contains a web address (e.g. a link in shared text). */
    public static boolean openUrl(String text) {
        return text != null && LINK.matcher(text).find();
    }

    /** The link as an absolute Uri (null for search words). */
    private static Uri uri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = url.trim();
        if (!SCHEME.matcher(text).matches()) {
            if (!isUrl(text)) {
                return null;
            }
            text = "http://" + text;
        }
        return Uri.parse(text);
    }

    /** Lower-case host of a link ("" for search words or an unreadable link). */
    private static String host(String url) {
        Uri uri = uri(url);
        String host = uri == null ? null : uri.getHost();
        return host == null ? "" : host.toLowerCase(Locale.US);
    }

    /** Whether the link's host is one of the domains or a subdomain of one. */
    private static boolean onHost(String url, String... domains) {
        String host = host(url);
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the link's host contains the platform name, e.g. ("https://www.instagram.com/p/x", "instagram"). */
    public static boolean isPlatform(String url, String platform) {
        return !TextUtils.isEmpty(platform) && host(url).contains(platform.toLowerCase(Locale.US));
    }

    public static boolean isYoutube(String url) {
        return onHost(url, "youtube.com", "youtu.be");
    }

    public static boolean isSoundClound(String url) {
        return onHost(url, "soundcloud.com");
    }

    public static boolean is4Shared(String url) {
        return onHost(url, "4shared.com");
    }

    public static boolean isJamendo(String url) {
        return onHost(url, "jamendo.com");
    }

    public static boolean isTicTok(String url) {
        return onHost(url, "tiktok.com");
    }

    public static boolean isVimeo(String url) {
        return onHost(url, "vimeo.com");
    }

    /** A YouTube search page: youtube.com/results?search_query=... */
    public static boolean isYoutubeSearchResults(String url) {
        if (!isYoutube(url)) {
            return false;
        }
        String path = uri(url).getPath();
        return path != null && path.startsWith("/results") && !TextUtils.isEmpty(getYoutubeSearchWord(url));
    }

    /** The search_query of a YouTube search page, still url-encoded ("" when absent). */
    public static String getYoutubeSearchWord(String url) {
        Uri uri = uri(url);
        String query = uri == null ? null : uri.getEncodedQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("search_query=")) {
                    return pair.substring("search_query=".length());
                }
            }
        }
        return "";
    }

    /**
     * The TikTok link in a text, cut to its video address: "see https://www.tiktok.com/@a/video/12?lang=en"
     * gives "https://www.tiktok.com/@a/video/12". Other links lose their query.
     */
    public static String getTiktokVideoStr(String text) {
        Matcher link = LINK.matcher(text);
        String url = link.find() ? link.group() : text.trim();
        Matcher video = TIKTOK_VIDEO.matcher(url);
        if (video.find()) {
            return video.group(1);
        }
        int end = url.indexOf('?');
        return end > 0 ? url.substring(0, end) : url;
    }

    /**
     * A link of a site the search library reads lists from (YouTube, TikTok, SoundCloud, Vimeo,
     * Instagram) that has a query, so that list markers can be added to it with "&".
     */
    public static boolean belriTraSearch(String url) {
        return belriTraSearchNew(url) && (isYoutube(url) || isTicTok(url) || isSoundClound(url)
                || isVimeo(url) || isPlatform(url, "instagram"));
    }

    /** A link (not search words) with a query, so that the search marker can be added with "&". */
    public static boolean belriTraSearchNew(String url) {
        return isUrl(url) && url.contains("?");
    }

    /** The web checkout page. */
    public static boolean isPurchaseLink(String url) {
        return url != null && url.toLowerCase(Locale.US).contains("checkout");
    }

    /** The site of a link without its subdomains: "https://m.example.com/a" gives "example.com". */
    public static String getDomain(String url) {
        String host = host(url);
        int last = host.lastIndexOf('.');
        int before = last > 0 ? host.lastIndexOf('.', last - 1) : -1;
        return before >= 0 ? host.substring(before + 1) : host;
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Whether the text is made of digits only. */
    public static boolean isDigital(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /** Seconds of a duration text "h:mm:ss", "mm:ss" or "ss"; 0 when unreadable. */
    public static int timeString2Int(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        int seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + (int) Double.parseDouble(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /** The text without surrounding white space, no-break spaces included; null gives "". */
    public static String trim(String text) {
        return text == null ? "" : text.replaceAll("^[\\s\\u00A0\\u3000]+|[\\s\\u00A0\\u3000]+$", "");
    }

    /** Length in UTF-8 bytes, the measure of file name limits. */
    public static int stringLength(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    /** The text with start..end underlined and clickable. */
    public static SpannableString getUnderLineSpannable(ClickableSpan span, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The text with start..end in the colour. */
    public static SpannableString getColorSpannable(int color, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
