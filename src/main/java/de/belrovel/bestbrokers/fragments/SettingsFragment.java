/*
 * Account and app settings screen. An XML preference list is placed inside a custom layout whose
 * header shows the avatar, the username and a version line. Butter Knife binds the header views
 * and their click handlers once the view is built. While resumed, the fragment is registered on
 * `Backend.bus` to receive new-avatar events and user responses. Renaming updates the label at
 * once, restores the old name if the request fails, and requests the user again on success. The
 * privacy preference runs a child dialog and, for non-children, a consent dialog, storing the
 * answers in the separate `privacy_settings` file.
 */
package de.belrovel.bestbrokers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soundcloud.android.crop.Crop;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.bestbrokers.events.NewAvatarEvent;
import de.belrovel.global.activities.NetworkActivity;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;

import retrofit.RetrofitError;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Also used by `OrderSettingsFragment`, so both screens share one preferences file.
     */
    public static final String SETTINGS_SHARED_PREFERENCES_FILE_NAME = "settings.prefs";
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.version)
    TextView version;
    /**
     * Set in `onCreate` and used by the rename callbacks.
     */
    Backend.BestBrokers client;


    /**
     * Bus events reach these methods only between `onResume` and `onPause`, while the fragment is
     * registered.
     */
    @Subscribe
    public void got(NewAvatarEvent e) {
        Picasso.with(getContext()).load(Backend.getInstance(getLifecycleActivity()).getMyAvatarURL()).placeholder(R.drawable.avatar).into(avatar);
    }

    @Subscribe
    public void got(Response<User> response) {
        username.setText(response.getData().getName());
    }

    @OnClick({R.id.select_avatar, R.id.avatar})
    public void selectAvatar() {
        // The picker is started from the activity, so its result goes to the activity and not to
        // this fragment.
        Crop.pickImage(getLifecycleActivity());
    }

    @OnClick(R.id.reset_portfolio)
    public void resetPortfolio() {
        startActivity(IntentFactory.createIAPIntent(getLifecycleActivity()));
    }

    @OnClick(R.id.username)
    public void changeUsername() {
        // Stays empty when there is no cached user, so the dialog opens with a blank field.
        String username = "";
        if (Backend.cachedUser() != null) {
            username = Backend.cachedUser().getName();
        }
        // Final copy of the name before the edit, used by the failure callback to restore the
        // label.
        final String currentName = username;
        DialogFactory.getTextInputDialog(getLifecycleActivity(), R.string.change_username, -1, username, new DialogFactory.DialogCallback<String>() {
            @Override
            public void selected(String value) {
                // A null or empty answer changes nothing and sends no request.
                if (value != null && !value.isEmpty()) {
                    // Shows the new name at once, before the server has confirmed it.
                    SettingsFragment.this.username.setText(value);
                    client.editUser(value, new ManagedCallback<Void>((NetworkActivity) getLifecycleActivity()) {
                        @Override
                        protected boolean handleFailure(RetrofitError error) {
                            SettingsFragment.this.username.setText(currentName);
                            return true;
                        }

                        @Override
                        protected void handleSuccess(Response<Void> data, retrofit.client.Response retrofit) {
                            // After a successful rename the user is requested again. Failures of
                            // this follow-up request are ignored by returning true.
                            client.getMe(new OttoCallback<User>((NetworkActivity) getLifecycleActivity()) {
                                @Override
                                protected boolean handleFailure(RetrofitError error) {
                                    return true;
                                }
                            });
                        }
                    });
                }
            }
        }).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the client from the activity in `onCreate`, before any click handler can use it.
        client = Backend.getInstance(getLifecycleActivity()).getClient();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before the XML is added so that the preferences use `settings.prefs`.
        getPreferenceManager().setSharedPreferencesName(SETTINGS_SHARED_PREFERENCES_FILE_NAME);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("update_privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Privacy answers go to `privacy_settings`, not to `settings.prefs`.
                final SharedPreferences prefs = getLifecycleActivity().getSharedPreferences("privacy_settings", Context.MODE_PRIVATE);
                DialogFactory.getChildDialog(getLifecycleActivity(), new DialogFactory.DialogCallback<Boolean>() {
                    @Override
                    public void selected(Boolean value) {
                        if (value) {
                            // A child always gets consent stored as false, and the consent dialog
                            // is not shown. `commit` writes synchronously.
                            prefs.edit().putBoolean("ads_is_child", true).putBoolean("dsgvo_consent", false).commit();
                        } else {
                            DialogFactory.getDSGVOConsentDialog(getLifecycleActivity(), new DialogFactory.DialogCallback<Boolean>() {
                                @Override
                                public void selected(Boolean value) {
                                    // Records a non-child and stores whatever the consent dialog
                                    // returned.
                                    prefs.edit().putBoolean("ads_is_child", false).putBoolean("dsgvo_consent", value).commit();
                                }
                            }).show();
                        }
                    }
                }).show();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Backend.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters in step with the registration in `onResume`.
        Backend.bus.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The list that the superclass builds is then placed into the
        // `container` frame.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_settings, null, false);
        ((FrameLayout) view.findViewById(R.id.container)).addView(super.onCreateView(inflater, container, savedInstanceState));
        // Binding has to happen after the full view exists and before `avatar` and `version` are
        // used below.
        ButterKnife.bind(this, view);
        Picasso.with(getContext()).load(Backend.getInstance(getLifecycleActivity()).getMyAvatarURL()).placeholder(R.drawable.avatar).into(avatar);
        // The version line also shows the user ID from `Backend.getMyID()`.
        version.setText("V1.4.32 U:" + Backend.getMyID());
        return view;
    }

    /**
     * `getActivity` returns null when the fragment is not attached, so every caller assumes it is
     * attached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
