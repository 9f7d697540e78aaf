/*
 * Shows a list of inland-water stations that a ViewModel loads. onAttach requires the host
 * activity to implement Callbacks. onViewCreated shows a progress bar, subscribes to the
 * ViewModel's station data and then asks it to load. Each data delivery hides the bar, builds a
 * new adapter and shows the list. A station tap is passed to the host with the item's id and text,
 * and an ad tap opens HoofdActivity's first-purchase dialog.
 */
package com.callafen.hetgetij;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callafen.hetgetij.helpers.BinnenwaterAdapter;
import com.callafen.hetgetij.helpers.BinnenwaterViewModel;
import com.callafen.hetgetij.helpers.ListItem;

public class BinnenwaterFragment extends Fragment {


    private RecyclerView recyclerView;
    private Callbacks mCallbacks;
    private BinnenwaterViewModel viewModel;
    private BinnenwaterAdapter adapter;

    private ProgressBar progressiebalk;

    // De activity die deze fragment host MOET deze interface implementeren
    public interface Callbacks {
        /**
         * Receives the station's id and display text from the tapped list item.
         */
        void onItemSelectedBinnenwater(Long Id,String Naam);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Veiligheidscheck: is de context de juiste interface?
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            // Fails at attach time rather than at the first tap if the host lacks the interface.
            throw new ClassCastException(context.toString()
                    + " must implement BinnenwaterFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.binnenwaterfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView_binnenwater);
        progressiebalk = view.findViewById(R.id.progressiebalk_binnenwater);

        // Vertical linear layout; the adapter is only set once stations arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Initialiseer de ViewModel
        viewModel = new ViewModelProvider(this).get(BinnenwaterViewModel.class);

        // Observe voor updates
        viewModel.getStations().observe(getViewLifecycleOwner(), stations -> {

            // Every delivery replaces the adapter, so a repeated delivery rebuilds the whole list
            // rather than updating rows.
            progressiebalk.setVisibility(View.GONE);

            // De adapter initialiseren wanneer de data arriveert
            adapter = new BinnenwaterAdapter(getContext(), stations, new BinnenwaterAdapter.OnItemClickListener() {
                // Relies on mCallbacks set in onAttach; it is cleared in onDetach.
                @Override
                public void onStationClick(ListItem item) {
                    // Koppel de klik terug naar de activity die de callbacks implementeert
                    mCallbacks.onItemSelectedBinnenwater(item.id, item.text);
                }

                // The cast assumes the host is HoofdActivity; the null check covers a fragment no
                // longer attached.
                @Override
                public void onAdClick() {
                    // Klik-actie voor advertenties in binnenwater lijst
                    if (getActivity() != null) {
                        ((HoofdActivity) getActivity()).EersteKoopDialog();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        });

        // Toon progressiebalk tijdens laden
        progressiebalk.setVisibility(View.VISIBLE);
        // The list stays hidden and the bar visible until the observer receives stations.
        recyclerView.setVisibility(View.GONE);

        // Stuur de data-aanvraag
        viewModel.loadStations();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the fragment no longer holds the activity after
        // detaching.
        mCallbacks = null; // Voorkom memory leaks
    }

}
