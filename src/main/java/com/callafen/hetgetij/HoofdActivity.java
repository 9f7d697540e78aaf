/*
 * Builds the app's main screen: a toolbar, three swipeable tabs and an inline container where
 * detail and map fragments are pushed on the fragment back stack over the tab pages. Tab fragments
 * are created by reflection from the fragmentInfos list, which supplies the tab order and titles.
 * Selecting or swiping to a tab pops that whole back stack. Each creation that finds a network
 * raises a launch counter in shared preferences, and that counter decides which one-time purchase,
 * review and cross-promotion dialogs appear. The list and map fragments report a chosen location
 * through the callback interfaces, and each callback opens the matching detail fragment.
 */
package com.callafen.hetgetij;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class HoofdActivity extends AppCompatActivity
        implements LijstFragment1.Callbacks,
        BinnenwaterFragment.Callbacks,
        HierNuFragment2.CallbacksBiBu,
        HierNuFragment2.Callbacks,
        KaartenFragment3.Callbacks,
        KaartenFragment3.CallbacksBiBu {

    /**
     * Holds the most recent instance. It is set early in onCreate and cleared in onDestroy, so
     * getInstance returns null once no instance is alive.
     */
    private static HoofdActivity sMainActivity;
    /**
     * Default shared preferences, assigned only after the network check passes. They hold the
     * launch counter, the purchase and subscription flags, the shown-once flags and the chosen
     * screen orientation.
     */
    private SharedPreferences prefs;
    private ViewPager2 mViewPager;
    private TabsAdapter mTabsAdapter;

    /**
     * Tab definitions in page order. An index in this list is both the ViewPager2 position and the
     * tab title index, so the list must be filled before the adapter is attached.
     */
    private final ArrayList<FragmentInfo> fragmentInfos = new ArrayList<>();
    private int pendingTabPosition = -1;

    /**
     * Describes one tab: the fragment class to build by reflection, its tab label and the
     * arguments given to the new fragment (null for every tab set up here).
     */
    private static class FragmentInfo {
        final Class<? extends Fragment> clss;
        final String title;
        final Bundle args;
        FragmentInfo(Class<? extends Fragment> clss, String title, Bundle args) {
            this.clss = clss;
            this.title = title;
            this.args = args;
        }
    }

    /**
     * Builds each page on demand from the activity's fragmentInfos. The page count and the
     * fragment at each position both come from that one list.
     */
    private static class TabsAdapter extends FragmentStateAdapter {
        private final HoofdActivity activity;

        TabsAdapter(HoofdActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public Fragment createFragment(int position) {
            FragmentInfo info = activity.fragmentInfos.get(position);
            try {
                // The fragment class needs a public no-argument constructor. Any reflective
                // failure is rethrown as a RuntimeException, so the app crashes instead of showing
                // an empty page.
                Fragment f = info.clss.getDeclaredConstructor().newInstance();
                f.setArguments(info.args);
                return f;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate fragment", e);
            }
        }

        @Override
        public int getItemCount() {
            return activity.fragmentInfos.size();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // This is set before the network check, so even an instance that finishes at once becomes
        // the one getInstance returns until it is destroyed.
        sMainActivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.app_icon_padded);
        }

        // Without a connection the activity shows a toast and closes. Nothing below runs, so prefs
        // stays null and the launch counter is not raised on such a start.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, R.string.nwc, Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // TabletDialog's "Nu draaien" stores portrait and recreates the activity.
        setRequestedOrientation(prefs.getInt("orientatie", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        mViewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);

        // Set activity title text
        ZetTitel(getResources().getString(R.string.app_name));

        // Must run before the TabsAdapter is created, because getItemCount and createFragment read
        // fragmentInfos directly.
        setupFragments();

        mTabsAdapter = new TabsAdapter(this);
        mViewPager.setAdapter(mTabsAdapter);

        // Each tab takes its label from the same list index as its page, so tab positions 0, 1 and
        // 2 show ftitel0, ftitel2 and ftitel1.
        new TabLayoutMediator(tabLayout, mViewPager, (tab, position) -> tab.setText(fragmentInfos.get(position).title)).attach();

        // Runs on every push and every pop. Each time, it makes the pager visible and swipeable
        // again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setUserInputEnabled(true);
        });

        // Listen for tab changes to clear backstack
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // The id of the oldest entry, popped inclusively, removes the whole stack in
                    // one step. For example, with a map pushed over a detail fragment, both go and
                    // the tab content shows again.
                    int bottom = getSupportFragmentManager().getBackStackEntryAt(0).getId();
                    getSupportFragmentManager().popBackStack(bottom, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // Manually set item just in case
                mViewPager.post(() -> mViewPager.setCurrentItem(tab.getPosition(), false));
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                // Tapping the tab that is already active also clears any detail or map fragment
                // shown over it.
                onTabSelected(tab);
            }
        });

        // Also listen to page change for backstack
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Applies the same clearing as tab selection, so changing page by swiping also
                // removes pushed fragments.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    int bottom = getSupportFragmentManager().getBackStackEntryAt(0).getId();
                    getSupportFragmentManager().popBackStack(bottom, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });

        if (savedInstanceState == null) {
            // Only on a fresh start is the pager forced to position 1, the HierNuFragment2 tab.
            // After recreation the pager keeps the page it restored.
            mViewPager.setCurrentItem(1, false);
        }

        // Runs on every onCreate that passes the network check, including rotations and recreate
        // calls. The counter therefore counts activity creations, not app starts.
        handleUsageCountersAndDialogs();
    }

    // We keep a reference to the main activity so other classes can find it
    public static HoofdActivity getInstance() {
        // May return null after the last instance is destroyed, so callers must check the result.
        return sMainActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer instance keeps its own.
        if (sMainActivity == this) sMainActivity = null;
    }

    private void setupFragments() {
        // The add order below, not the variable names, sets the tab order: Binnenwater at 0,
        // HierNu at 1 and Lijst at 2.
        FragmentInfo f0 = new FragmentInfo(BinnenwaterFragment.class, getString(R.string.ftitel0), null);
        FragmentInfo f2 = new FragmentInfo(HierNuFragment2.class, getString(R.string.ftitel2), null);
        FragmentInfo f1 = new FragmentInfo(LijstFragment1.class, getString(R.string.ftitel1), null);

        fragmentInfos.add(f0);
        fragmentInfos.add(f2);
        fragmentInfos.add(f1);
    }

    private void handleUsageCountersAndDialogs() {
        SharedPreferences.Editor ed = prefs.edit();

        // A missing key reads as 0, so the first creation stores 1.
        int counter = prefs.getInt("counter", 0) + 1;
        ed.putInt("counter", counter);

        int tijdelijke_counter_twee = prefs.getInt("tijdelijke_counter_twee", 0) + 1;
        ed.putInt("tijdelijke_counter_twee", tijdelijke_counter_twee);

        // apply writes to disk in the background, but later reads through prefs in this process
        // already see the new values.
        ed.apply();

        Log.i("NUMMER Jansen", prefs.getBoolean("gekocht", false) + " " + counter);

        // Ask ONLY first time
        if (counter == 1) {
            EersteKoopDialog();
        }

        // Shows only on exactly the 10th and 50th creation. A creation that goes straight from 9
        // to 11 is impossible, but counts such as 12 or 51 never show it.
        if (counter == 10 || counter == 50) RecensieDialog();

        // Only for buyers. Two seconds later it checks the aboafgelopen flag, shows the renewal
        // dialog and clears the flag, so the dialog appears once for each time the flag is set.
        if (prefs.getBoolean("gekocht", false)) {
            // Delay check slightly
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (prefs.getBoolean("aboafgelopen", false)) {
                    aboAfgelopenDialog();
                    prefs.edit().putBoolean("aboafgelopen", false).apply();
                }
            }, 2000);
        }

        // Each of the three promotions below is guarded by its own flag, so it runs once. With the
        // thresholds 15, 5 and 30, they normally fire on creations 16, 6 and 31.
        if (counter > 15 && !prefs.getBoolean("hp33bekeken", false)) {
            HP33ButtonDialog();
            ed.putBoolean("hp33bekeken", true).apply();
        }

        if (counter > 5 && !prefs.getBoolean("hetweerbekeken", false)) {
            // The flag is set even when the other app is installed and no dialog appears, so this
            // check happens just once either way.
            CheckOfHetWeerAanwezigIsEersteKeer();
            ed.putBoolean("hetweerbekeken", true).apply();
        }

        if (counter > 30 && !prefs.getBoolean("waterkaartbekeken", false)) {
            WaterkaartButtonDialog();
            ed.putBoolean("waterkaartbekeken", true).apply();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void ZetTitel(String TitelTekst) {
        if (getSupportActionBar() != null) {
            // The leading space keeps the title text apart from the toolbar icon.
            getSupportActionBar().setTitle(" " + TitelTekst);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page index under the key "tab".
        outState.putInt("tab", mViewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        boolean gekocht = prefs.getBoolean("gekocht", false);
        // The purchase flag chooses which menu resource is inflated. Both must contain
        // kaartknopje, because findItem's result is used without a null check.
        if (gekocht) {
            inflater.inflate(R.menu.hoofdmenu_gekocht, menu);
        } else {
            inflater.inflate(R.menu.hoofdmenu, menu);
        }

        MenuItem kaartKnop = menu.findItem(R.id.kaartknopje);
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_dialog_map);
        icon.setBounds(0, 0, 0, 0);
        kaartKnop.setIcon(icon);

        return true;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The home button is consumed and does nothing.
        if (id == android.R.id.home) return true;
        else if (id == R.id.menuitem1) {
            EersteKoopDialog();
            return true;
        }
        else if (id == R.id.menuitem2) {
            InfoDialog();
            return true;
        }
        else if (id == R.id.menuitem3) {
            CheckOfHP33AanwezigIs();
            return true;
        }
        else if (id == R.id.menuitem4) {
            CheckOfHetWeerAanwezigIs();
            return true;
        }
        else if (id == R.id.menuitem5) {
            CheckOfDeWaterkaartAanwezigIs();
            return true;
        }
        else if (id == R.id.kaartknopje) {
            // Open KaartenFragment3
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.inline_fragment_container, new KaartenFragment3())
                    .setReorderingAllowed(true)
                    .addToBackStack("inline_kaart")
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InflateParams")
    private void InfoDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.info_dialog, null);

        // Not cancelable, so only one of its buttons closes it.
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("Informatie")
                .setView(promptsView)
                .setCancelable(false)
                .setPositiveButton("E-mail", (dialog, id) -> {
                    // The mailto URI is opened with ACTION_VIEW inside a chooser, so the user
                    // picks the mail app every time.
                    final Intent send = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:?to=info@zeeapp.example&subject=Het Getij voor Android - vraag"));
                    startActivity(Intent.createChooser(send, "Verstuur via..."));
                })
                .setNegativeButton("OK", (dialog, id) -> dialog.dismiss())
                .setNeutralButton("Waardeer", (dialog, id) -> openPlayStorePage())
                .show();
    }

    @SuppressLint("InflateParams")
    public void EersteKoopDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.nieuwe_koop_dialog, null);
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("Het Getij - Gratis en Pro")
                .setView(promptsView)
                .setCancelable(false)
                .setNegativeButton(Html.fromHtml("<b>Opwaarderen</b>", 0), (dialog, id) -> startActivity(new Intent(HoofdActivity.this, BillingActivity.class)))
                .setPositiveButton("Later", (dialog, id) -> TabletDialog())
                .show();
    }

    @SuppressLint("InflateParams")
    public void aboAfgelopenDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.aboafgelopen_dialog, null);
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("Abonnement verlengen?")
                .setView(promptsView)
                .setCancelable(false)
                .setNegativeButton(Html.fromHtml("<b>Ja graag!</b>", 0), (dialog, id) -> startActivity(new Intent(HoofdActivity.this, BillingActivity.class)))
                .setPositiveButton("Later", (dialog, id) -> TabletDialog())
                .show();
    }

    @SuppressLint("InflateParams")
    private void RecensieDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.recensie_dialog, null);
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("Uw mening wordt gewaardeerd")
                .setView(promptsView)
                .setCancelable(false)
                .setPositiveButton("E-mail", (dialog, id) -> {
                    final Intent send = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:?to=info@zeeapp.example&subject=Het Getij voor Android - vraag of opmerking"));
                    startActivity(Intent.createChooser(send, "Verstuur via..."));
                })
                .setNegativeButton("Nu niet", (dialog, id) -> dialog.dismiss())
                .setNeutralButton("Waardeer", (dialog, id) -> openPlayStorePage())
                .show();
    }

    @SuppressLint("InflateParams")
    private void TabletDialog() {
        // The masked size bits are compared as ordered values, so >= SCREENLAYOUT_SIZE_LARGE
        // covers large and xlarge screens. On smaller screens nothing is shown.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.tablet_dialog, null);
            new AlertDialog.Builder(this, R.style.AppDialogTheme)
                    .setTitle("Tabletmodus")
                    .setView(promptsView)
                    .setCancelable(false)
                    .setNegativeButton("Nu draaien", (dialog, id) -> {
                        // Stores portrait and then recreates the activity. onCreate reads the
                        // stored value on this and every later start, and nothing in this class
                        // resets it.
                        prefs.edit().putInt("orientatie", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).apply();
                        recreate();
                    })
                    .setPositiveButton("Later", (dialog, id) -> dialog.dismiss())
                    .show();
        }
    }

    @SuppressLint("InflateParams")
    public void HP33ButtonDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.hp33button_dialog, null);
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("De Stroomatlas van de Noordzee")
                .setView(promptsView)
                .setCancelable(false)
                .setNegativeButton("Ja graag!", (dialog, id) -> openPlayStorePage("com.callafen.stroomatlasnoordzee"))
                .setPositiveButton("Nu niet", (dialog, id) -> dialog.dismiss())
                .show();
    }

    @SuppressLint("InflateParams")
    public void WaterkaartButtonDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.waterkaart_button_dialog, null);
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("Waterkaart Live")
                .setView(promptsView)
                .setCancelable(false)
                .setNegativeButton("Ja graag!", (dialog, id) -> openPlayStorePage("com.callafen.waterkaart"))
                .setPositiveButton("Nu niet", (dialog, id) -> dialog.dismiss())
                .show();
    }

    @SuppressLint("InflateParams")
    public void HetWeerButtonDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.hetweerbutton_dialog, null);
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("Het Weer in Nederland")
                .setView(promptsView)
                .setCancelable(false)
                .setNegativeButton(Html.fromHtml("<b>Ja graag!</b>", 0), (dialog, id) -> openPlayStorePage("com.hetweer.in.nl"))
                .setPositiveButton("Nu niet", (dialog, id) -> dialog.dismiss())
                .show();
    }

    @SuppressLint("InflateParams")
    public void ZeeweerButtonDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.zeeweerbutton_dialog, null);
        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("Zeeweer installeren")
                .setView(promptsView)
                .setCancelable(false)
                .setNegativeButton("Ja graag!", (dialog, id) -> openPlayStorePage("com.callafen.zeeweer"))
                .setPositiveButton("Nu niet", (dialog, id) -> dialog.dismiss())
                .show();
    }

    // Alle call back methodes spelen een rol nadat er een locatie is gekozen

    @Override // LijstFragment1 long
    public void onItemSelected(Long id, String naamstring) {
        // A numeric id goes under "_id". Every detail callback replaces the inline container with
        // a fade and adds the transaction to the back stack, so Back returns to the list.
        final LijstFragment2 detailFragment = new LijstFragment2();
        Bundle args = new Bundle();
        args.putLong("_id", id);
        args.putString("_naamstring", naamstring);
        detailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.inline_fragment_container, detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
    }

    @Override // LijstFragment1 long voor favoriet
    public void onItemSelectedHoofd(Long id, String naamstring) {
        // Same as onItemSelected, but it also sets uitfavo to mark that the choice came from the
        // favourites.
        final LijstFragment2 detailFragment = new LijstFragment2();
        Bundle args = new Bundle();
        args.putLong("_id", id);
        args.putString("_naamstring", naamstring);
        detailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.inline_fragment_container, detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
        //instellen was in favorieten
        prefs.edit().putBoolean("uitfavo", true).apply();
    }

    @Override // BinnenwaterFragment string
    public void onItemSelectedStringBinnenwater(String code, String naamstring) {
        // Binnenwater selections open BinnenwaterFragment2 instead of LijstFragment2, with the
        // string code under "_code".
        final BinnenwaterFragment2 detailFragment = new BinnenwaterFragment2();
        Bundle args = new Bundle();
        args.putString("_code", code);
        args.putString("_naamstring", naamstring);
        detailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.inline_fragment_container, detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
    }

    @Override // LijstFragment1 string
    public void onItemSelectedString(String code, String naamstring) {
        final LijstFragment2 detailFragment = new LijstFragment2();
        Bundle args = new Bundle();
        // A string code goes under "_code" instead of "_id", so the detail fragment receives only
        // one of the two keys.
        args.putString("_code", code);
        args.putString("_naamstring", naamstring);
        detailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.inline_fragment_container, detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
        //instellen was in favorieten
        prefs.edit().putBoolean("uitfavo", true).apply();
    }

    @Override // BinnenwaterFragment long
    public void onItemSelectedBinnenwater(Long id, String naamstring) {
        // Like onItemSelectedBinnenwaterTwee, but without setting uitfavo.
        final BinnenwaterFragment2 detailFragment = new BinnenwaterFragment2();
        Bundle args = new Bundle();
        args.putLong("_id", id);
        args.putString("_naamstring", naamstring);
        detailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.inline_fragment_container, detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();

    }

    @SuppressWarnings("WeakerAccess")
    @Override // BinnenwaterFragment voor binnenwaterfavorieten
    public void onItemSelectedBinnenwaterTwee(Long id, String naamstring) {
        // The favourites variant for Binnenwater selections. It sets uitfavo after the
        // transaction.
        final BinnenwaterFragment2 detailFragment = new BinnenwaterFragment2();
        Bundle args = new Bundle();
        args.putLong("_id", id);
        args.putString("_naamstring", naamstring);
        detailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.inline_fragment_container, detailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
        //instellen was in favorieten
        prefs.edit().putBoolean("uitfavo", true).apply();
    }

    // Controleert of hp33 aanwezig is en roept hetzij laat hp33 zien, hetzij laat knop zien
    public void CheckOfHP33AanwezigIs() {
        // Opens the other app when it is installed, and otherwise offers it through the store
        // dialog.
        if (isAppInstalled("com.callafen.stroomatlasnoordzee")) launchApp("com.callafen.stroomatlasnoordzee");
        else HP33ButtonDialog();
    }

    // Controleert of Waterkaart aanwezig is en roept hetzij laat Waterkaart zien, hetzij laat knop zien
    public void CheckOfDeWaterkaartAanwezigIs() {
        if (isAppInstalled("com.callafen.waterkaart")) launchApp("com.callafen.waterkaart");
        else WaterkaartButtonDialog();
    }

    // Dialoog die eenmalig wordt gevraagd
    public void CheckOfHetWeerAanwezigIsEersteKeer()
    {
        // Only ever shows the offer and never launches the app, unlike CheckOfHetWeerAanwezigIs.
        if (!isAppInstalled("com.hetweer.in.nl")) HetWeerButtonDialog();
    }

    // Controleert of Het Weer aanwezig is en roept hetzij laat Het Weer zien, hetzij laat knop zien
    public void CheckOfHetWeerAanwezigIs() {
        if (isAppInstalled("com.hetweer.in.nl")) launchApp("com.hetweer.in.nl");
        else HetWeerButtonDialog();
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // Only the exception matters here. A missing package throws NameNotFoundException,
            // which is turned into false.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void launchApp(String packageName) {
        Intent app = getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null when the package has no launcher activity, and then nothing
        // happens.
        if (app != null) startActivity(app);
    }

    private void openPlayStorePage(String packageName) {
        try {
            // The market scheme is handled by an installed store app. If no activity handles it,
            // the https store page opens in a browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ignored) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void openPlayStorePage() {
        // Points the store page at this app's own package.
        openPlayStorePage(getPackageName());
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // There is no active network info when no network exists, which counts as unavailable,
        // just like a network that is neither connected nor connecting.
        return info != null && info.isConnectedOrConnecting();
    }

    public void SchakelLocatieKiezerUit()
    {
        // Pops only the top entry. For example, with a map over a detail fragment, this returns to
        // the detail fragment.
        getSupportFragmentManager().popBackStack();
    }

    public void SchakelLocatieKiezerUitZonderNavigatie()
    {
        // Rebuilds the activity with its saved state. onCreate runs again, skips the forced move
        // to page 1 and raises the launch counter once more.
        recreate();
    }

    /**
     * Returns null when the resource cannot be loaded. Otherwise it wraps the drawable in a
     * one-layer LayerDrawable with padding around it.
     */
    private Drawable createHalfSizeIcon(int resId) {
        Drawable original = ContextCompat.getDrawable(this, resId);
        if (original == null) return null;
        
        float scaleDp = 1f; // horizontal inset in dp
        // Converts 1 dp to pixels, for example 2.0 at density 2. The (int) cast below truncates,
        // so density 1.5 gives 1 px.
        float scalePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleDp, getResources().getDisplayMetrics());
        
        // Inset the drawable by half its height at top and bottom, and 1dp at the sides
        int inset = original.getIntrinsicHeight() / 2;
        // A 48 px tall icon gets 24 px of inset above and below, so the layer's intrinsic height
        // becomes 96 px. When it is fitted to a slot, the picture fills half the height.
        LayerDrawable layer = new LayerDrawable(new Drawable[]{original});
        layer.setLayerInset(0, (int)scalePx, inset, (int)scalePx, inset);
        return layer;
    }
}
