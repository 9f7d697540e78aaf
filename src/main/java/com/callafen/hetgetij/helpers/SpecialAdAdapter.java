/*
 * Feeds a ListView from a list of names and, when the "gekocht" preference is false, puts ads in
 * two rows. Position 3 holds a medium-rectangle Ad Manager ad, and position 4 holds a button that
 * calls HoofdActivity.getInstance().EersteKoopDialog(). The ad row loads the Ad Manager ad into
 * one of two containers chosen by pagina. If that load fails, fb_ads_laden shows a Facebook AdView
 * in a third container. The ad views live in static fields shared by every instance, so the static
 * stopAd can destroy them from outside.
 */
package com.callafen.hetgetij.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.callafen.hetgetij.HoofdActivity;
import com.callafen.hetgetij.R;

import java.util.ArrayList;

public class SpecialAdAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private Context context;
	private int pagina;
	private LinearLayout fb_native_layout;
	private NativeAdLayout nativeAdLayout;
	private View cview;
	private NativeBannerAd nativeBannerAd;
	/**
	 * These are reassigned each time an ad row is built, so they point at the latest ad row from
	 * whichever instance built it last.
	 */
	public static AdManagerAdView adView, adView_binnenwater;
	private static AdView adview_fb, adview_fb_binnenwater;

	SharedPreferences prefs;
	/**
	 * Read once in the constructor, so a purchase made later only takes effect in a newly created
	 * adapter.
	 */
	boolean gekocht = false;

	private ArrayList<String> namen;
	
	public SpecialAdAdapter(Context context, ArrayList<String> namen, int pagina) {
		this.context = context;
		this.namen = namen;
		this.pagina = pagina;
		inflater = LayoutInflater.from(context);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		gekocht = prefs.getBoolean("gekocht", false);
	}

	@Override
	public int getCount() {
		return namen.size();
	}

	@Override
	public Object getItem(int position) {
		return namen.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;

		// Every branch inflates a fresh view and ignores the passed-in one, so an ad row is never
		// recycled into a text row or back. When the flag is true, positions 3 and 4 fall through
		// to plain text rows.
		if (i == 3 && !gekocht) {
			view = inflater.inflate(R.layout.ad_houder, null);

			// Ad Manager containers and Facebook fallback views
			cview = view;
			adView = view.findViewById(R.id.adView);
			adView_binnenwater = view.findViewById(R.id.adView_binnenwater);
			adContainer_fb = view.findViewById(R.id.adview_fb);
			// Both Facebook views are created here but are only attached and loaded in
			// fb_ads_laden, after the Ad Manager ad fails.
			adview_fb = new AdView(this.context, "FB_PLACEMENT_ID_MPU", AdSize.RECTANGLE_HEIGHT_250);
			adview_fb_binnenwater = new AdView(this.context, "FB_PLACEMENT_ID_MPU_BINNENWATER", AdSize.RECTANGLE_HEIGHT_250);

			AdManagerAdView mpuAdView = new AdManagerAdView(this.context);
			mpuAdView.setAdSizes(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
			mpuAdView.setAdUnitId("AD_MANAGER_AD_UNIT_ID");
			AdManagerAdRequest.Builder adManagerRequest = new AdManagerAdRequest.Builder();
			// pagina 1 uses the binnenwater container and any other value uses the adView
			// container; both listener callbacks repeat this same choice.
			if(pagina == 1) {
				adView_binnenwater.addView(mpuAdView);
				mpuAdView.loadAd(adManagerRequest.build());
			} else {
				adView.addView(mpuAdView);
				mpuAdView.loadAd(adManagerRequest.build());
			}

			AdListener adListener = new AdListener() {
				@Override
				public void onAdLoaded() {
					if(pagina == 1) {
						adView_binnenwater.setVisibility(View.VISIBLE);
						adView.setVisibility(View.GONE);
					} else {
						adView.setVisibility(View.VISIBLE);
						adView_binnenwater.setVisibility(View.GONE);
					}

					// A loaded Ad Manager ad hides the Facebook container and, when present, the
					// native layout, so only one ad shows in the row.
					adContainer_fb.setVisibility(View.GONE);
					if (nativeAdLayout != null) nativeAdLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					adView.setVisibility(View.GONE);
					if(pagina == 1) {
						// On failure the Facebook view for the same page is loaded instead: 1
						// selects the binnenwater placement, any other page the default one.
						fb_ads_laden(1);
					} else {
						fb_ads_laden(0);
					}
				}
			};
			// The listener goes on the view that loads the ad, not on its container.
			mpuAdView.setAdListener(adListener);
		
		} else if (i == 4 && !gekocht) {
			view = inflater.inflate(R.layout.ad_list_button, null);
			Button button = view.findViewById(R.id.verwijderknop);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HoofdActivity.getInstance().EersteKoopDialog();
				}
			});
		} else {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
			holder.text = view.findViewById(android.R.id.text1);
			holder.text.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18);
			holder.text.setTextColor(ContextCompat.getColor(context, R.color.white));
			view.setTag(holder);
			holder.text.setText(getItem(i).toString());
		}
		holder = (ViewHolder) view.getTag();

		// Odd positions get the first colour and even positions the second. Ad rows are counted
		// too, so rows 3 and 4 differ just like text rows.
		if(i%2 == 1){
			view.setBackgroundColor(Color.parseColor("#0d1b31"));
		} else {
			view.setBackgroundColor(Color.parseColor("#12244b"));
		}
		return view;
	}

	private LinearLayout adContainer_fb;
	/**
	 * Shows the Facebook container and adds the chosen view before loading it; the parameter
	 * shadows the pagina field.
	 */
	private void fb_ads_laden(int pagina) {
		if (pagina == 1) {
			adContainer_fb.setVisibility(View.VISIBLE);
			adContainer_fb.addView(adview_fb_binnenwater);
			adview_fb_binnenwater.loadAd();
		} else {
			adContainer_fb.setVisibility(View.VISIBLE);
			adContainer_fb.addView(adview_fb);
			adview_fb.loadAd();
		}
	}

	/**
	 * Each destroy sits in its own try, so one failing call does not skip the rest. The null
	 * checks cover the case where no ad row was ever built.
	 */
	public static void stopAd() {
		try {
			if (adView != null) {
				adView.destroy();
			}
		}catch(Exception e){}
		try {
			if (adview_fb != null) {
				adview_fb.destroy();
			}
		}catch(Exception e){}
		try {
			if (adview_fb_binnenwater != null) {
				adview_fb_binnenwater.destroy();
			}
		}catch(Exception e){}
	}

	class ViewHolder {
		TextView text;
	}
}
