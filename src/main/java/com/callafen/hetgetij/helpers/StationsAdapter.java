/*
 * Shows ListItem rows in a RecyclerView with two view types taken from ListItem.type. Station rows
 * have white text and alternating backgrounds. The ad row loads an Ad Manager ad and falls back to
 * a Facebook AdView if that load fails. onCreateViewHolder picks the layout and holder from the
 * view type, and onBindViewHolder binds them. Clicks on station rows and on the ad row's remove
 * button go to the caller's OnItemClickListener.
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

public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onStationClick(ListItem item);
        void onAdClick(); // To handle 'Remove Ad' button
    }

    /**
     * The list is kept by reference, not copied, so the caller must notify the adapter after
     * changing it.
     */
    private final List<ListItem> items;
    private final OnItemClickListener listener;
    private final Context context;

    public StationsAdapter(Context context, List<ListItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The type number itself is the view type, so any value other than TYPE_AD is inflated as a
     * station row.
     */
    @Override
    public int getItemViewType(int position) {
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
        // The branch follows the holder's own view type, which matches the holder
        // onCreateViewHolder created, so each cast fits.
        if (holder.getItemViewType() == ListItem.TYPE_AD) {
            ((AdViewHolder) holder).bind(context, listener);
        } else {
            ListItem item = items.get(position);
            ((StationViewHolder) holder).bind(item, listener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View Holder for a regular station item
    static class StationViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public StationViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }

        /**
         * Called again each time the holder is reused, so text, click target and colour are all
         * reset for the new item.
         */
        public void bind(final ListItem item, final OnItemClickListener listener) {
            textView.setText(item.text);
            textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            // The listener receives the whole ListItem, including its id, which counts stations
            // only and skips the ad row.
            itemView.setOnClickListener(v -> listener.onStationClick(item));

            // Zebra stripes
            if (getAdapterPosition() % 2 == 1) {
                // Parity comes from the adapter position, which counts the ad row, so stripes
                // alternate through the whole list rather than by station id.
                itemView.setBackgroundColor(Color.parseColor("#0d1b31"));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#12244b"));
            }
        }
    }

    // View Holder for the special ad item
    static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer_fb;
        Button adRemoveButton;
        AdManagerAdView adView;
        AdView adview_fb;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
            adContainer_fb = itemView.findViewById(R.id.adview_fb);
            adRemoveButton = itemView.findViewById(R.id.ad_remove_button);
            itemView.findViewById(R.id.adView_binnenwater).setVisibility(View.GONE); // Only show one ad view
        }

        /**
         * Runs on every bind, so an ad row that scrolls away and is bound again requests a new ad.
         */
        public void bind(final Context context, final OnItemClickListener listener) {
            adRemoveButton.setOnClickListener(v -> listener.onAdClick());

            // Load the ad
            AdManagerAdRequest.Builder adRequest = new AdManagerAdRequest.Builder();
            adView.loadAd(adRequest.build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A successful load hides the Facebook container, which may still be showing
                    // from an earlier failed load in this holder.
                    adView.setVisibility(View.VISIBLE);
                    adContainer_fb.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    adView.setVisibility(View.GONE);
                    // Fallback to Facebook ad
                    fb_ads_laden(context, "FB_PLACEMENT_ID_MPU");
                }
            });
        }

        private void fb_ads_laden(Context context, String placementId) {
            adview_fb = new AdView(context, placementId, AdSize.RECTANGLE_HEIGHT_250);
            // Clearing the container first keeps at most one Facebook view in it when loads fail
            // repeatedly on a reused holder, though each failure creates a new AdView.
            adContainer_fb.removeAllViews();
            adContainer_fb.addView(adview_fb);
            adContainer_fb.setVisibility(View.VISIBLE);
            adview_fb.loadAd();
        }
    }
}
