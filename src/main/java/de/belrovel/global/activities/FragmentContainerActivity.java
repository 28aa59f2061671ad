/*
 * Hosts a single fragment supplied by a subclass under a toolbar, passing the launching intent's
 * extras to it as arguments, and finishes when the up button is pressed. A fixed tag lets a
 * fragment that the fragment manager restored be reused instead of recreated.
 */
package de.belrovel.global.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public abstract class FragmentContainerActivity extends NetworkActivity {
	private static final String TAG_FRAGMENT = "THE_FRAGMENT";

	@BindView(R.id.action_bar) Toolbar toolbar;
	@BindView(de.belrovel.bestbrokers.R.id.toolbar_title) TextView toolbarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before ButterKnife.bind, which looks up the toolbar views in it.
		setContentView(getContentViewLayout());

		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		// The built-in title is hidden; setActivityTitle writes to toolbarTitle instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// After recreation the fragment manager has already restored the tagged fragment, so
		// getFragment is only called when none exists.
		Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);

		if (frag == null) {
			frag = getFragment();

			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(de.belrovel.bestbrokers.R.id.container, frag, TAG_FRAGMENT).commit();
		} else {
			getSupportFragmentManager().beginTransaction().replace(de.belrovel.bestbrokers.R.id.container, frag, TAG_FRAGMENT).commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	protected abstract Fragment getFragment();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up simply finishes this activity instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void setActivityTitle(String title) {
		toolbarTitle.setText(title);
	}

	/**
	 * Subclasses may return another layout, but it must contain action_bar, toolbar_title and
	 * container.
	 */
	protected int getContentViewLayout() {
		return de.belrovel.bestbrokers.R.layout.activity_container;
	}

}
