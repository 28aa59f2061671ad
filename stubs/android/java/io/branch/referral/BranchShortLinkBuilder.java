// Stands in for the Branch link service's link builder: the link carries its parameters.
package io.branch.referral;

import android.content.Context;
import android.net.Uri;

public class BranchShortLinkBuilder {
    private final Uri.Builder link = Uri.parse("https://bestbrokers.app.link/").buildUpon();

    public BranchShortLinkBuilder(Context context) {
    }

    public BranchShortLinkBuilder addParameters(String key, String value) {
        link.appendQueryParameter(key, value);
        return this;
    }

    public String getShortUrl() {
        return link.build().toString();
    }
}
