/*
 * Static helpers that build the intents the app navigates with. Explicit intents for its own
 * activities carry a Stock or User under the key each destination reads. Implicit ACTION_VIEW
 * intents handle the feedback mail, the store listing and news links. The keys differ from target
 * to target ("stock", "arg_stock", "arg_user", fragment companion constants,
 * MessageActivity.EXTRA_USER), so callers should use the matching factory method and not build
 * these intents by hand.
 */
package de.belrovel.bestbrokers.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.adapters.NewsAdapter;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.fragments.CreatePriceAlarmFragment;
import de.belrovel.bestbrokers.fragments.PriceAlarmListFragment;

public class IntentFactory
{
    /**
     * These are Custom Tabs protocol keys written as literal strings. A browser that supports
     * Custom Tabs reads them from an ordinary VIEW intent.
     */
    private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public static Intent createBuyOrderIntent(Context context, Stock stock)
    {
        Intent intent = new Intent(context, CreateBuyOrderActivity.class);
        intent.putExtra("stock", stock);
        return intent;
    }

    public static Intent createSellOrderIntent(Context context, Stock stock)
    {
        Intent intent = new Intent(context, CreateSellOrderActivity.class);
        intent.putExtra("stock", stock);
        return intent;
    }

    public static Intent createPriceAlarmIntent(Context context, Stock stock)
    {
        Intent intent = new Intent(context, CreatePriceAlarmActivity.class);
        // The key comes from the fragment's companion object, so the hosted fragment reads the
        // stock under the same constant.
        intent.putExtra(CreatePriceAlarmFragment.Companion.getATTR_STOCK(), stock);
        return intent;
    }

    public static Intent createPriceAlarmListIntent(Context context, Stock stock)
    {
        Intent intent = new Intent(context, PriceAlarmListActivity.class);
        intent.putExtra(PriceAlarmListFragment.Companion.getATTR_STOCK(), stock);
        return intent;
    }

    public static Intent createStockDetailIntent(Context context, Stock stock)
    {
        Intent intent = new Intent(context, StockDetailActivity.class);
        intent.putExtra("arg_stock", stock);
        return intent;
    }

    public static Intent createUserDetailIntent(Context context, User user)
    {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("arg_user", user);
        return intent;
    }

    public static Intent createSelectUserIntent(Context context)
    {
        return new Intent(context, SelectContactActivity.class);
    }

    public static Intent createMessageIntent(Context context, User user)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        // MessageActivity reads this key both from its launch extras and in onNewIntent.
        intent.putExtra(MessageActivity.EXTRA_USER, user);
        return intent;
    }

    public static Intent createIAPIntent(Context context)
    {
        return new Intent(context, IAPActivity.class);
    }

    public static Intent createFeedbackIntent(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A mailto URI opens a mail app addressed to feedback, with the subject taken from a
        // string resource.
        intent.setData(Uri.parse("mailto:" + "bug@feedback.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.bug_email_subject));
        return intent;
    }

    public static Intent createRatingIntent(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme opens the app's store listing. It needs an installed app that handles
        // that scheme.
        intent.setData(Uri.parse("market://details?id=de.belrovel.bestbrokers"));
        return intent;
    }

    public static Intent createShowNewsIntent(Context context, NewsAdapter.NewsItem item)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
        Bundle b = new Bundle();
        // Bundle.putBinder needs API 18. A session extra, even a null one, is what marks the
        // intent as a Custom Tabs request. Older devices get a plain VIEW intent that still
        // carries the toolbar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            b.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
        }

        intent.putExtra(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, context.getResources().getColor(R.color.primary));
        intent.putExtras(b);
        return intent;
    }

    public static Intent createEditSourcesIntent(Context context)
    {
        return new Intent(context, EditSourcesActivity.class);
    }

}
