/*
 * Shows a list of ListItem entries as either station rows or an advertisement row, choosing the
 * layout from each item's type field. Station rows show the item text on alternating background
 * colours and pass clicks to the listener's onStationClick. Ad rows load a Google Ad Manager
 * banner; if it fails to load, they replace it with a Facebook Audience Network view. Their remove
 * button calls onAdClick.
 */
package com.callafen.hetgetij.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.callafen.hetgetij.R;

import java.util.List;

public class BinnenwaterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The adapter keeps the list it was given rather than a copy and reads it on every call, so
     * whoever changes the list must notify the adapter.
     */
    private final List<ListItem> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onStationClick(ListItem item);
        void onAdClick(); // Voor advertentie-klik
    }

    public BinnenwaterAdapter(Context context, List<ListItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's type field, so onCreateViewHolder receives TYPE_AD or some
        // other value, and every value other than TYPE_AD gets the station layout.
        return items.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ListItem.TYPE_AD) {
            View view = inflater.inflate(R.layout.ad_houder, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.list_item, parent, false);
            return new StationViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder's type rather than the item's keeps the cast matched to the
        // layout created for that holder.
        if (holder.getItemViewType() == ListItem.TYPE_AD) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            // The ad holder needs no item data: it uses only the context for the Facebook fallback
            // and the listener for the remove button.
            adHolder.bind(context, listener);
        } else {
            StationViewHolder stationHolder = (StationViewHolder) holder;
            ListItem item = items.get(position);
            stationHolder.bind(item, listener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ViewHolder voor stations
    static class StationViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public StationViewHolder(@NonNull View itemView) {
            super(itemView);
            // The list_item layout must contain a TextView with the platform id text1.
            textView = itemView.findViewById(android.R.id.text1);
        }

        public void bind(ListItem item, OnItemClickListener listener) {
            textView.setText(item.text);
            textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            // The listener is called without a null check, so the adapter must be given a
            // listener.
            itemView.setOnClickListener(v -> listener.onStationClick(item));

            // Pas achtergrondkleur toe van elk tweede item
            if (getAdapterPosition() % 2 == 1) { // Alleen oneven indexen
                itemView.setBackgroundColor(Color.parseColor("#0d1b31"));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#12244b"));
            }
        }
    }

    // ViewHolder voor advertenties
    static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer_fb;
        AdView adview_fb;
        AdManagerAdView adViewBinnenwater;
        Button adRemoveButton;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adViewBinnenwater = itemView.findViewById(R.id.adView_binnenwater);
            adContainer_fb = itemView.findViewById(R.id.adview_fb);
            adRemoveButton = itemView.findViewById(R.id.ad_remove_button);

            // Verberg het standaard adview in ad_houder.xml.
            View adviewContainer = itemView.findViewById(R.id.adView);
            adviewContainer.setVisibility(View.GONE);

        }

        public void bind(Context context, OnItemClickListener listener) {
            adRemoveButton.setOnClickListener(v -> listener.onAdClick());  // Voer een callback uit die is opgegeven

            // Laad eerst Google Ad Manager banner
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            adViewBinnenwater.loadAd(adRequest);

            // Luister naar het laden van de advertentie
            adViewBinnenwater.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // AdManager is succesvol geladen, toon de Ad Manager banner
                    adViewBinnenwater.setVisibility(View.VISIBLE);
                    adContainer_fb.setVisibility(View.GONE); // Zorg dat FB-container verborgen blijft
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Start Facebook Ads bij falen van Ad Manager
                    adViewBinnenwater.setVisibility(View.GONE); // Verberg de Ad Manager banner
                    fb_ads_laden(context, "YOUR_FB_PLACEMENT_ID");
                }
            });


        }

        // Methode om Facebook Ads te laden
        private void fb_ads_laden(Context context, String placementID) {

            // A recycled holder can fail again and arrive here with an older Facebook view. That
            // view is destroyed and cleared from the container before its replacement is added.
            if (adview_fb != null) adview_fb.destroy();
            adview_fb = new AdView(context, placementID, AdSize.RECTANGLE_HEIGHT_250);
            adContainer_fb.removeAllViews();
            adContainer_fb.addView(adview_fb);
            adContainer_fb.setVisibility(View.VISIBLE);

            adview_fb.loadAd();

        }

    }
}
