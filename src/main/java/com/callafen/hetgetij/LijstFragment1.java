/*
 * Displays the station list from a LijstViewModel in a RecyclerView, with a progress bar until a
 * list arrives. onViewCreated registers the observer, then sets the loading state and starts the
 * load; each emission hides the progress bar and replaces the adapter with a new StationsAdapter.
 * A station tap goes to the host's Callbacks, and an ad tap calls EersteKoopDialog on the host
 * activity.
 */
package com.callafen.hetgetij;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callafen.hetgetij.helpers.LijstViewModel;
import com.callafen.hetgetij.helpers.ListItem;
import com.callafen.hetgetij.helpers.StationsAdapter;

public class LijstFragment1 extends Fragment {

    public interface Callbacks {
        void onItemSelected(Long id, String naam);
    }

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private Callbacks mCallbacks;
    private StationsAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressiebalk;
    private RelativeLayout adrow;
    private LijstViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            // A host without Callbacks makes attachment fail at once, so taps can rely on
            // mCallbacks while attached.
            throw new ClassCastException(context.toString() + " must implement Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lijstfragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        progressiebalk = view.findViewById(R.id.progressiebalk);
        adrow = view.findViewById(R.id.adrow);
        Button delknop = view.findViewById(R.id.verwijderknop);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        viewModel = new ViewModelProvider(this).get(LijstViewModel.class);

        // Each emission builds a new adapter over the full item list, so later emissions replace
        // the list rather than update it.
        viewModel.getStations().observe(getViewLifecycleOwner(), items -> {
            progressiebalk.setVisibility(View.GONE);
            adapter = new StationsAdapter(getContext(), items, new StationsAdapter.OnItemClickListener() {
                @Override
                public void onStationClick(ListItem item) {
                    // Non-null while attached, because onAttach throws otherwise.
                    mCallbacks.onItemSelected(item.id, item.text);
                }

                @Override
                public void onAdClick() {
                    // The host must be a HoofdActivity; any other activity makes this cast throw.
                    if (getActivity() != null) {
                        ((HoofdActivity) getActivity()).EersteKoopDialog();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        });

        // LiveData delivers to the observer only once the view lifecycle is started, after this
        // method returns, so this loading state is in place before any list is shown.
        progressiebalk.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        viewModel.loadStations(); // trigger data load
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
