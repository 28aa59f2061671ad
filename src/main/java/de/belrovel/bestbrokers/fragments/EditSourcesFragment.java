/*
 * Lists the news source names held by NewsLoader and lets the user add or delete them. The add
 * menu item opens AddSourceActivity, and the list is reloaded from NewsLoader when that activity
 * returns. Tapping a row asks a yes/no question, and a yes removes the source from the list and
 * from NewsLoader. When removeSource returns true, an indefinite snackbar with an OK action is
 * shown and the list is reloaded from NewsLoader.
 */
package de.belrovel.bestbrokers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.activities.AddSourceActivity;
import de.belrovel.bestbrokers.backend.NewsLoader;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.global.fragments.ContainedFragment;

public class EditSourcesFragment extends ContainedFragment implements AdapterView.OnItemClickListener {
    private static final int REQUEST_ADD_SOURCE = 1;
    @BindView(R.id.lv_current_sources)
    ListView sources;

    ArrayAdapter<String> adapter;

    public EditSourcesFragment() {
        // Set in the constructor, so the fragment takes part in the options menu and
        // onCreateOptionsMenu is called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.edit_sources, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_add_source) {
            startActivityForResult(new Intent(getContext(), AddSourceActivity.class), REQUEST_ADD_SOURCE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded for any result code, including cancel, since only the request code
        // is checked.
        if (requestCode == REQUEST_ADD_SOURCE) {
            refreshList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_news_sources, container, false);

        ButterKnife.bind(this, view);

        // The adapter is created before the first refreshList, which clears and fills it.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        sources.setAdapter(adapter);
        sources.setOnItemClickListener(this);

        refreshList();

        return view;
    }

    private void refreshList() {
        // Clearing first makes the reload a full replacement, so no name is listed twice.
        adapter.clear();
        adapter.addAll(NewsLoader.getSources(getContext()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The name is read before the dialog opens, so the confirmation acts on the tapped entry
        // even if the list changes meanwhile.
        final String source = adapter.getItem(i);

        DialogFactory.getYesNoDialog(getContext(), R.string.sure_delete_news_source, new DialogFactory.DialogCallback<Boolean>() {
            @Override
            public void selected(Boolean r) {
                if (r) {
                    // The row is taken out of the adapter at once. The list is reloaded from
                    // NewsLoader only when removeSource returns true.
                    adapter.remove(source);
                    if (NewsLoader.removeSource(getContext(), source)) {
                        // The OK action has an empty listener. Tapping it only closes the
                        // indefinite snackbar, which a Material Snackbar action does by default.
                        Snackbar.make(sources, R.string.news_loader_loaded_default_sources, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                        refreshList();
                    }
                }
            }
        }).show();
    }
}
