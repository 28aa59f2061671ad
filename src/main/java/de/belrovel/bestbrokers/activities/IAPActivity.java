/*
 * Presents purchase options through an IAPDialog used directly as the content view and hands
 * purchases to BestBrokersBilling. Product details arrive through the DetailsListener and are
 * passed on to the dialog. A successful purchase closes the activity. The AMOUNT_1k item is not
 * bought straight away: the user is first offered a rewarded video, and only rewardSuccess starts
 * the billing call for it. Rewarded-video preloading is requested on create and on every resume.
 */
package de.belrovel.bestbrokers.activities;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.billing.BestBrokersBilling;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.bestbrokers.views.IAPDialog;
import de.belrovel.global.activities.NetworkActivity;

import java.util.List;

public class IAPActivity extends NetworkActivity implements IAPDialog.IAPListener, BestBrokersBilling.BoughtCallback, BestBrokersBilling.DetailsListener
{

    private IAPDialog iapDialog;
    BestBrokersBilling billing;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        billing = new BestBrokersBilling(this);
        billing.setDetailsListener(this);

        User user = Backend.cachedUser();
        // The last argument is true only when a cached user exists and allows "admob_rewarded". A
        // null cached user gives false.
        iapDialog = new IAPDialog(this, this, user != null && user.adAllowed("admob_rewarded"));
        iapDialog.setCancelListener(this);
        setContentView(iapDialog);
        preloadRewardedVideo();
    }

    @Override
    public void buy(BestBrokersBilling.Item item)
    {
        // AMOUNT_1k is routed through the rewarded-video offer. Every other item goes straight to
        // billing, with this activity as the BoughtCallback.
        if (item == BestBrokersBilling.Item.AMOUNT_1k)
        {
            waitForFreebie();
        } else
        {
            billing.buy(item, this);
        }
    }

    private void waitForFreebie()
    {
        DialogFactory.getRewardedVideoDialog(this, "1000", new DialogFactory.DialogCallback<Boolean>()
        {
            @Override
            public void selected(Boolean aBoolean)
            {
                if (aBoolean)
                {
                    showRewardedVideo();
                }
            }
        }).show();
    }

    @Override
    protected void rewardSuccess()
    {
        // Runs after the video reward is granted, and only then is AMOUNT_1k bought.
        billing.buy(BestBrokersBilling.Item.AMOUNT_1k, this);
    }

    @Override
    protected void noRewardedVideo()
    {
        DialogFactory.DialogCallback<Void> callback = new DialogFactory.DialogCallback<Void>()
        {
            @Override
            public void selected(Void aVoid)
            {
                // Runs when the user answers the no-video dialog. It requests a new preload and
                // records a non-fatal Crashlytics report.
                preloadRewardedVideo();
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Tried to watch free video, but not loaded.."));
            }
        };
        DialogFactory.getNoRewardedVideoDialog(this, callback).show();
    }

    @Override
    public void close()
    {
        finish();
    }

    @Override
    public void bought(boolean success)
    {
        // A failed purchase leaves the dialog open so the user can try again.
        if (success)
        {
            close();
        }
    }

    @Override
    public void details(List<SkuDetails> list)
    {
        iapDialog.setDetails(list);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        preloadRewardedVideo();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
