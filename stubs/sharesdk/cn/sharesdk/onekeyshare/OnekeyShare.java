/*
 * Stand-in for ShareSDK onekeyshare's OnekeyShare (cn.sharesdk.onekeyshare), which no registry
 * serves. It keeps what is to be shared, and show() opens a share sheet with the title and text;
 * no share platform is set up here, so it shares nothing.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnekeyShare {

    private final Map<String, Object> params = new HashMap<>();
    private final List<String> hiddenPlatforms = new ArrayList<>();

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTheme(OnekeyShareTheme theme) {
        params.put("theme", theme);
    }

    public void setDialogMode() {
        params.put("dialogMode", true);
    }

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setVenueName(String venueName) {
        params.put("venueName", venueName);
    }

    public void setVenueDescription(String venueDescription) {
        params.put("venueDescription", venueDescription);
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    /**
     * This stub's show only opens a plain dialog of the title and text with a cancel button. It
     * never reads the other stored settings or the hidden platforms, whereas the real OnekeyShare
     * lists the share platforms and shares to the one chosen.
     */
    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle((String) params.get("title"))
                .setMessage((String) params.get("text"))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
