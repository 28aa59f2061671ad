/*
 * Screen for adding a news source URL. The user either types a URL and confirms with the done menu
 * action, or taps one of the suggested sources loaded from a string-array resource. Typed input is
 * rejected with a toast if it is empty or if java.net.URL cannot parse it. Accepted input goes to
 * NewsLoader.addSource, and the hosting activity is then finished. ButterKnife binds the views in
 * onCreateView, so the menu and click handlers depend on that having run first.
 */
package de.belrovel.bestbrokers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.NewsLoader;
import de.belrovel.global.fragments.ContainedFragment;

import java.net.MalformedURLException;
import java.net.URL;

public class AddSourceFragment extends ContainedFragment implements AdapterView.OnItemClickListener {
    @BindView(R.id.et_new_source)
    EditText newSource;

    @BindView(R.id.lv_suggested_sources)
    ListView suggestedSources;

    private ArrayAdapter<String> sourceAdapter;

    public AddSourceFragment() {
        // Without this, the fragment's options-menu callbacks are not called, so the done action
        // would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_sources, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (newSource.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), R.string.source_cannot_be_empty, Toast.LENGTH_LONG).show();
                return true;
            }

            try {
                // The URL is built only to check its syntax and is then discarded; input without a
                // scheme, such as "example.org/feed", throws MalformedURLException.
                new URL(newSource.getText().toString());
            } catch (MalformedURLException e) {
                Toast.makeText(getContext(), R.string.source_malformed, Toast.LENGTH_LONG).show();
                return true;
            }

            NewsLoader.addSource(getContext(), newSource.getText().toString());
            newSource.setText("");
            getLifecycleActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_source, container, false);
        ButterKnife.bind(this, view);

        String[] suggestions = getContext().getResources().getStringArray(R.array.default_rss_sources);
        sourceAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, suggestions);
        suggestedSources.setAdapter(sourceAdapter);
        suggestedSources.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Suggested entries skip the empty and URL checks that apply to typed input.
        NewsLoader.addSource(getContext(), sourceAdapter.getItem(position));
        getLifecycleActivity().finish();
    }
}
