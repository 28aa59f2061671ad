/*
 * Hosts the navigation drawer and shows one content fragment per drawer entry. It keeps the chosen
 * page, ad banner, header stats and unread badges in step. Drawer taps, restored state, back
 * presses, SwitchPageEvent and the static showDepot flag all change the page through switchToPage.
 * That method sets the title, shows or hides ads and reuses fragments cached by weak reference.
 * While resumed, the activity listens on the backend's Otto bus for user, market, badge and page
 * events. An avatar change runs from the crop library's pick result through cropping to an upload,
 * then reloads the header image.
 */
package de.belrovel.bestbrokers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.soundcloud.android.crop.Crop;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.belrovel.bestbrokers.adapters.NewsAdapter;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.NewsLoader;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.billing.BestBrokersBilling;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.bestbrokers.events.BadgeEvent;
import de.belrovel.bestbrokers.events.MarketClosedEvent;
import de.belrovel.bestbrokers.events.NewAvatarEvent;
import de.belrovel.bestbrokers.events.SwitchPageEvent;
import de.belrovel.bestbrokers.fragments.ContactsFragment;
import de.belrovel.bestbrokers.fragments.DepotFragment;
import de.belrovel.bestbrokers.fragments.HelpFragment;
import de.belrovel.bestbrokers.fragments.MessageListFragment;
import de.belrovel.bestbrokers.fragments.MultipleStocklistsFragment;
import de.belrovel.bestbrokers.fragments.NewsreaderFragment;
import de.belrovel.bestbrokers.fragments.SettingsFragment;
import de.belrovel.bestbrokers.fragments.ToplistsFragment;
import de.belrovel.global.activities.AdActivity;
import de.belrovel.global.activities.NetworkActivity;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.MessageThreadCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class MainActivity extends NetworkActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static request flags read in the next onResume: showDepotOnStart is cleared when acted on,
     * showRatingOnStart only when the rating dialog is actually shown.
     */
    private static boolean showDepotOnStart = false;
    private static boolean showRatingOnStart = false;
    /**
     * Ad callbacks do nothing off ad pages. If the banner fails for a user who should see ads,
     * only the banner view is hidden, so the container and no-ads item stay. For any other user
     * the whole container is unloaded.
     */
    private final AdActivity.BannerCallbacks bannerCallbacks = new AdActivity.BannerCallbacks() {

        @Override
        public void onBannerFailedToLoad() {
            if (!onAdsPage())
                return;
            if (user != null && user.showAds()) {
                bannerView.setVisibility(View.GONE);
            } else {
                if (adContainer.getVisibility() != View.GONE) {
                    unloadAds();
                }
            }
        }

        @Override
        public void onBannerLoaded() {
            // Makes the banner visible again after an earlier failed load hid it.
            bannerView.setVisibility(View.VISIBLE);
        }
    };
    @BindView(R.id.action_bar)
    Toolbar actionBar;
    /**
     * The drawer header views have no binding annotation; onCreate looks them up in the navigation
     * view's header.
     */
    ImageView avatar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.navigation)
    NavigationView nav;
    TextView money;
    TextView changePercent;
    TextView messageBadge;
    TextView newsBadge;
    /**
     * Holds the drawer menu item ID of the shown page, not an index; while it is 0, before the
     * first switch, onAdsPage is false and the title is empty.
     */
    int currentPage = 0;
    TextView username;
    ImageView iconPercent;
    /**
     * Null until the first Response<User> arrives on the bus, so every ad decision before then
     * treats ads as off.
     */
    private User user = null;
    @BindView(R.id.snackbar_coordinator)
    View snackbarCoordinator;
    /**
     * Pages are cached by menu ID through weak references; a cleared reference makes switchToPage
     * build a fresh fragment.
     */
    Map<Integer, WeakReference<Fragment>> loadedFragments = new HashMap<>();
    @BindView(R.id.bannerView)
    AdView bannerView;
    @BindView(R.id.ad_container)
    FrameLayout adContainer;
    private BestBrokersBilling billing = null;
    private ActionBarDrawerToggle drawerToggle;
    private MenuItem noAdsItem;
    private Backend backend;
    private Backend.BestBrokers client;
    /**
     * Billing calls this when the remove-ads purchase flow reports back; it hides the ad container
     * and the no-ads item.
     */
    private BestBrokersBilling.BoughtCallback adsRemovedListener = new BestBrokersBilling.BoughtCallback() {
        @Override
        public void bought(boolean error) {
            unloadAds();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.noads, menu);
        noAdsItem = menu.findItem(R.id.action_no_ads);
        // The no-ads item is visible only on an ad page, for a loaded user who should see ads,
        // while the ad container is shown. The reference is kept so loadAds and unloadAds can
        // toggle it later.
        noAdsItem.setVisible(onAdsPage() && user != null && user.showAds() && adContainer.getVisibility() == View.VISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the menu item ID, which onRestoreInstanceState hands back to switchToPage.
        outState.putInt("currentPage", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Shows the saved page again, or the depot page when no page was saved.
        switchToPage(savedInstanceState.getInt("currentPage", R.id.nav_depot));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_no_ads) {
            // Only a true answer from the dialog starts the purchase, and adsRemovedListener gets
            // the outcome; billing is already set because onCreate creates it.
            DialogFactory.getRemoveAdsDialog(this, new DialogFactory.DialogCallback<Boolean>() {
                        @Override
                        public void selected(Boolean thing) {
                            if (thing) {
                                billing.buy(BestBrokersBilling.Item.REMOVE_ADS, adsRemovedListener);
                            }

                        }

                    }
            ).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        bannerView.setAdListener(bannerListener);
        View header = nav.getHeaderView(0);
        avatar = header.findViewById(R.id.avatar);
        money = header.findViewById(R.id.text_eur);
        changePercent = header.findViewById(R.id.text_percent);
        username = header.findViewById(R.id.username);
        iconPercent = header.findViewById(R.id.icon_percent);
        // The backend and client must exist before loadInitial runs, because loadAvatar reads the
        // avatar URL from the backend.
        backend = Backend.getInstance(this);
        client = backend.getClient();

        setSupportActionBar(actionBar);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, actionBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Called after the toggle is installed so the drawer indicator matches the drawer's
        // current open or closed state.
        drawerToggle.syncState();

        nav.setNavigationItemSelectedListener(this);
        // init badge
        newsBadge = nav.getMenu().findItem(R.id.nav_news).getActionView().findViewById(R.id.tv_badge);
        messageBadge = nav.getMenu().findItem(R.id.nav_messages).getActionView().findViewById(R.id.tv_badge);
        // Both badges start hidden until a BadgeEvent with a positive count arrives.
        hideBadges();

        billing = new BestBrokersBilling(this);
        loadInitial();
    }

    private void hideBadges() {
        messageBadge.setVisibility(View.GONE);
        newsBadge.setVisibility(View.GONE);
    }

    private void loadInitial() {
        loadAvatar();
        // Selecting the first drawer item shows a page on every create; on recreation the
        // framework then calls onRestoreInstanceState, which switches to the saved page.
        onNavigationItemSelected(nav.getMenu().getItem(0));
        refreshNewsBadge();
    }

    private void refreshNewsBadge() {
        // Counts unread news off the main thread. It posts a BadgeEvent whose first count is -1,
        // and got(BadgeEvent) treats -1 as leave unchanged. Example: three unread items post
        // BadgeEvent(-1, 3).
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int counter = 0;
                Map<Integer, NewsAdapter.NewsItem> newsItems = NewsLoader.loadNews(MainActivity.this);
                for (NewsAdapter.NewsItem item : newsItems.values()) {
                    if (item.isUnread()) {
                        counter++;
                    }
                }
                return counter;
            }

            @Override
            protected void onPostExecute(Integer unreadCount) {
                backend.bus.post(new BadgeEvent(-1, unreadCount));
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A pick result starts cropping only if the picker returned OK. A crop result goes to
        // handleCrop whatever its code, since that method also reports crop errors.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }

        super.onActivityResult(requestCode, resultCode, result);
    }

    private void beginCrop(Uri source) {
        // Each crop writes to the same cache file, replacing the previous one; the output is
        // square and at most 800 by 800 pixels.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().withMaxSize(800, 800).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            final ProgressDialog progressDialog = DialogFactory.getProgressDialog(this, R.string.please_wait);
            progressDialog.show();
            // Uploads the cropped file as PNG. On success it invalidates Picasso's cache for the
            // avatar URL, because reloading the same URL would otherwise show the cached image. It
            // also posts NewAvatarEvent. On failure it dismisses the dialog, reloads the avatar
            // and returns true.
            client.createAvatar(new TypedFile("image/png", new File(Crop.getOutput(result).getPath())), new ManagedCallback<Void>(this) {
                @Override
                public void handleSuccess(Response<Void> response, retrofit.client.Response retrofitResponse) {
                    Picasso.with(MainActivity.this).invalidate(backend.getMyAvatarURL());
                    Backend.bus.post(new NewAvatarEvent());
                    progressDialog.dismiss();
                    loadAvatar();
                }

                @Override
                public boolean handleFailure(RetrofitError e) {
                    progressDialog.dismiss();
                    loadAvatar();
                    return true;
                }
            });
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the crop library's error text; any other result code, such as a cancel, does
            // nothing.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAvatar() {
        Picasso.with(this)
                .load(backend.getMyAvatarURL())
                .placeholder(R.drawable.avatar)
                .into(avatar);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true keeps the tapped item shown as selected.
        item.setChecked(true);
        switchToPage(item.getItemId());
        return true;
    }

    private void switchToPage(int id) {
        // currentPage must be set first because getCurrentPageTitle and onAdsPage both read it.
        currentPage = id;
        nav.setCheckedItem(id);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment page = null;
        // A cached fragment is reused only while its weak reference still holds it.
        if (loadedFragments.containsKey(id) && loadedFragments.get(id).get() != null)
            page = loadedFragments.get(id).get();

        getSupportActionBar().setTitle(getCurrentPageTitle());

        // Ads are switched before the fragment transaction, so the ad container is correct when
        // the new page appears.
        if (onAdsPage()) {
            loadAds();
        } else {
            unloadAds();
        }

        // New fragments are cached under their menu ID for later reuse; an ID without a case
        // leaves page null and leads to the log below.
        if (page == null) {
            switch (id) {
                case R.id.nav_depot:
                    page = new DepotFragment();
                    break;
                case R.id.nav_settings:
                    page = new SettingsFragment();
                    break;
                case R.id.nav_markets:
                    page = new MultipleStocklistsFragment();
                    break;
                case R.id.nav_highscores:
                    page = new ToplistsFragment();
                    break;
                case R.id.nav_contacts:
                    page = new ContactsFragment();
                    break;
                case R.id.nav_news:
                    page = new NewsreaderFragment();
                    break;
                case R.id.nav_help:
                    page = new HelpFragment();
                    break;
                case R.id.nav_messages:
                    page = new MessageListFragment();
                    break;
            }
            loadedFragments.put(id, new WeakReference<>(page));
        }
        if (page != null) {

            // replace takes out whatever page is in the container, so only one page is attached at
            // a time.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, page)
                    .commit();
        } else {
            Log.e("BestBrokers", "Fragment NULL, did you forget to add it in MainActivity?!");
        }
        drawerLayout.closeDrawer(nav);
    }

    private String getCurrentPageTitle() {
        // -1 marks an unknown page; for example, currentPage 0 before the first switch yields an
        // empty title.
        int id = -1;
        switch (currentPage) {
            case R.id.nav_depot:
                id = R.string.depot;
                break;
            case R.id.nav_settings:
                id = R.string.settings;
                break;
            case R.id.nav_markets:
                id = R.string.trading_center;
                break;
            case R.id.nav_highscores:
                id = R.string.highscores;
                break;
            case R.id.nav_contacts:
                id = R.string.contacts;
                break;
            case R.id.nav_news:
                id = R.string.newsreader;
                break;
            case R.id.nav_help:
                id = R.string.help;
                break;
            case R.id.nav_messages:
                id = R.string.messages;
                break;
        }
        if (id >= 0) {
            return this.getString(id);
        }
        return "";
    }

    private boolean onAdsPage() {
        // Depot, news, markets and highscores carry ads; settings, contacts, help and messages
        // never do.
        return currentPage == R.id.nav_depot || currentPage == R.id.nav_news || currentPage == R.id.nav_markets || currentPage == R.id.nav_highscores;
    }

    /**
     * Shows the banner and no-ads item only for a loaded user whose showAds is true; otherwise
     * hides the container if it is showing.
     */
    private void loadAds() {
        if (!onAdsPage())
            return;
        if (user != null && user.showAds()) {
            if (noAdsItem != null)
                noAdsItem.setVisible(true);
            loadBannerAds();
            adContainer.setVisibility(View.VISIBLE);
        } else {
            if (adContainer.getVisibility() != View.GONE) {
                unloadAds();
            }
        }
    }

    /**
     * Only changes visibility; noAdsItem is null until the options menu has been created, hence
     * the check.
     */
    private void unloadAds() {
        if (noAdsItem != null)
            noAdsItem.setVisible(false);
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered from onResume to onPause, so bus events posted while paused do not reach this
        // activity.
        backend.bus.register(this);
        if (showDepotOnStart) {
            showDepotOnStart = false;
            switchToPage(R.id.nav_depot);
        }
        // Shows the rating dialog once: the flag is stored locally and the server is told. After
        // the server call succeeds, the user is fetched again with an OttoCallback.
        if (showRatingOnStart && !backend.rateDialogShown()) {
            backend.setRateDiagShown();
            showRatingOnStart = false;
            client.postRatingDialogSeen(new ManagedCallback<Void>(this) {
                @Override
                protected void handleSuccess(Response<Void> response, retrofit.client.Response retrofitResponse) {
                    client.getMe(new OttoCallback<User>(MainActivity.this) {
                        @Override
                        protected boolean handleFailure(RetrofitError e) {
                            return false;
                        }
                    });
                }

                @Override
                protected boolean handleFailure(RetrofitError e) {
                    return true;
                }
            });
            // Analytics goes to the dialog only when the application object is
            // BestBrokersApplication, otherwise null.
            DialogFactory.getRateDialog(this, getApplication() instanceof BestBrokersApplication
                    ? ((BestBrokersApplication) getApplication()).getFirebaseAnalytics() : null).show();
        }

        // update messages
        client.getMessageThreads(new MessageThreadCallback() {
            // On every resume the message threads are refreshed and the server badge is deleted;
            // both failure handlers return false.
            @Override
            protected boolean handleFailure(RetrofitError e) {
                return false;
            }
        });
        // delete badge
        client.deleteBadge(new ManagedCallback<Void>(this) {
            @Override
            protected boolean handleFailure(RetrofitError e) {
                return false;
            }

            @Override
            protected void handleSuccess(Response<Void> response, retrofit.client.Response retrofitResponse) {
                // do nothing
            }
        });

        // Uses the backend's cached user so ads can appear before a fresh user arrives; with no
        // cached user the ad state is left as it is.
        User cachedUser = Backend.cachedUser();
        if (cachedUser != null && cachedUser.showAds()) {
            loadAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        backend.bus.unregister(this);
    }

    @Subscribe
    public void got(Response<User> user) {
        // Updates the drawer header and the ad state. A change of 0.0 or more picks the normal
        // icon; for example, -0.5 selects nav_percent_bad.
        this.user = user.getData();
        username.setText(this.user.getUserName());
        money.setText(this.user.getHumanMoneyShort());
        changePercent.setText(this.user.getHumanChange());
        iconPercent.setImageResource(this.user.getChange() >= 0.0 ? R.drawable.nav_percent : R.drawable.nav_percent_bad);
        if (this.user.showAds()) {
            loadAds();
        } else if (!this.user.showAds()) {
            unloadAds();
        }
    }

    @Subscribe
    public void got(MarketClosedEvent e) {
        // A closed market shows a snackbar with the next opening date, and an open one removes it.
        if (!e.isOpen()) {
            showMarketClosedSnackbar(e.getNextOpenDate());
        } else {
            hideMarketClosedSnackbar();
        }
    }

    @Override
    protected View getSnackbarView() {
        // Falls back to the parent's view while the bound coordinator is still null.
        return snackbarCoordinator == null ? super.getSnackbarView() : snackbarCoordinator;
    }


    @Subscribe
    public void got(BadgeEvent badge) {
        // For each badge, -1 leaves it unchanged and 0 or less hides it. Larger counts are capped
        // for display; for example, 150 shows as 99.
        if (badge.getMessageBadge() != -1) {
            if (badge.getMessageBadge() > 0) {
                messageBadge.setText(String.valueOf(Math.min(99, badge.getMessageBadge())));
                messageBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.GONE);
            }
        }
        if (badge.getNewsBadge() != -1) {
            if (badge.getNewsBadge() > 0) {
                newsBadge.setText(String.valueOf(Math.min(99, badge.getNewsBadge())));
                newsBadge.setVisibility(View.VISIBLE);
            } else {
                newsBadge.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void got(SwitchPageEvent event) {
        switchToPage(event.getPage());
    }

    /**
     * Only sets a flag; the page switch happens in the next onResume of a MainActivity.
     */
    public static void showDepot() {
        showDepotOnStart = true;
    }

    public static void showRatingDialog() {
        showRatingOnStart = true;
    }

    @Override
    public void onBackPressed() {
        // Back from any other page first returns to the depot; only on the depot does the default
        // back behaviour run.
        if (currentPage == R.id.nav_depot)
            super.onBackPressed();
        else
            switchToPage(R.id.nav_depot);
    }

    @Override
    public AdActivity.BannerCallbacks getBannerCallbacks() {
        // These overrides supply the banner callbacks defined above and the bound banner view.
        return bannerCallbacks;
    }

    @Override
    public AdView getBannerView() {
        return bannerView;
    }
}
