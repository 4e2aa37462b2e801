/*
 * Settings screen for the live wallpaper. It shows a preview globe behind its controls and loads
 * current values from EarthModel into a planet spinner, the milkey checkbox and two speed seek
 * bars. User changes go to the shared EarthModel instance and to the EarthModel.PREFS preferences.
 * Speed sliders map to speeds through fixed divisors: 200 for earth rotation and 500 for universe
 * rotation, the same factors used when loading. The buttons open the system live wallpaper screen,
 * start a rating flow, or, after a storage permission check, hide every control and ask the globe
 * view for a screenshot.
 */
package com.beldaria.bluemarble;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * One listener serves the spinner, checkbox, buttons and both seek bars, telling each source apart
 * by its view id.
 */
public class SettingsActivity extends Activity
        implements AdapterView.OnItemSelectedListener, CheckBox.OnCheckedChangeListener,
        Button.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private CheckBox milkeyCheckBox;
    private Spinner planetSpinner;
    private SeekBar rotationSpeedSeekBar;
    private Button previewButton;
    private AdView bannerAdView;
    private Button screenShotButton;
    private EarthView earthView;
    private SeekBar universeSpeedSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("SettingsActivity.onCreate");
        // Both window changes must come before setContentView, because requesting a window feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);

        // Added at index 0 so the FrameLayout draws the globe first and every control from the
        // layout sits on top of it.
        earthView = new EarthView<>(this);
        earthView.setOnClickListener(this);
        ((FrameLayout)findViewById(R.id.frame_container)).addView(earthView, 0);

        findViewById(R.id.set_wallpaper).setOnClickListener(this);
        findViewById(R.id.rate_now).setOnClickListener(this);
        findViewById(R.id.take_screenshot).setOnClickListener(this);
        milkeyCheckBox = findViewById(R.id.pref_milkey);
        planetSpinner = findViewById(R.id.planet_spinner);
        screenShotButton = findViewById(R.id.take_screenshot);
        previewButton = findViewById(R.id.set_wallpaper);
        // The adapter lists EarthModel.Planet values in declaration order, so a spinner position
        // equals a Planet ordinal; the initial selection and onItemSelected both depend on this.
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                EarthModel.Planet.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        planetSpinner.setAdapter(adapter);
        planetSpinner.setSelection(EarthModel.getInstance(null).planet.ordinal());
        planetSpinner.setOnItemSelectedListener(this);
        rotationSpeedSeekBar = findViewById(R.id.pref_speed);
        universeSpeedSeekBar = findViewById(R.id.pref_milkey_speed);
        // Slider positions are speeds times a fixed factor, truncated to int: a dBeta of 0.1 gives
        // progress 50, and the listeners divide by 500 (200 for dAlpha) to get the speed back.
        // Steps finer than 1/500 or 1/200 are lost.
        universeSpeedSeekBar.setProgress((int)(EarthModel.dBeta*500));
        rotationSpeedSeekBar.setProgress((int)(EarthModel.dAlpha*200));
        // Initial values are set before the listeners are attached, so loading them causes no
        // model updates or preference writes.
        milkeyCheckBox.setChecked(EarthModel.milkey);
        universeSpeedSeekBar.setEnabled(milkeyCheckBox.isChecked());
        milkeyCheckBox.setOnCheckedChangeListener(this);
        rotationSpeedSeekBar.setOnSeekBarChangeListener(this);
        universeSpeedSeekBar.setOnSeekBarChangeListener(this);

        // The ads SDK is initialized with the app id from resources before the banner makes its
        // first load request.
        MobileAds.initialize(this, getString(R.string.ad_mob_app_id));
        bannerAdView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Hides every control and the banner so the screenshot taken right after this captures only
     * the globe.
     */
    private void hideForPromo() {
        universeSpeedSeekBar.setVisibility(View.GONE);
        planetSpinner.setVisibility(View.GONE);
        milkeyCheckBox.setVisibility(View.GONE);
        rotationSpeedSeekBar.setVisibility(View.GONE);
        bannerAdView.setVisibility(View.GONE);
        findViewById(R.id.rate_now).setVisibility(View.GONE);
        findViewById(R.id.set_wallpaper).setVisibility(View.GONE);
        previewButton.setVisibility(View.GONE);
        screenShotButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        System.out.println("SettingsActivity.onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        System.out.println("SettingsActivity.onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("SettingsActivity.onPause");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_wallpaper :
                Intent intent = new Intent();
                // ACTION_CHANGE_LIVE_WALLPAPER with a preselected component exists from API 16 on;
                // older versions get only the generic live wallpaper chooser.
                if (Build.VERSION.SDK_INT > 15) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    String pkg = EarthWallpaperService.class.getPackage().getName();
                    String cls = EarthWallpaperService.class.getCanonicalName();
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(pkg, cls));
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                }

                startActivity(intent);
                // The settings screen closes after handing off to the wallpaper screen.
                finish();
                break;
            case R.id.take_screenshot :
                // WRITE_EXTERNAL_STORAGE is checked through Dexter, and the screenshot is taken
                // only from the granted callback.
                Dexter.withActivity(SettingsActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                hideForPromo();
                                earthView.takeScreenshot(SettingsActivity.this);
                            }
                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A denial that can still be asked again does nothing. Only a
                                // permanent denial shows the toast and dims the button to 30%
                                // opacity, which leaves it clickable.
                                if (response.isPermanentlyDenied()) {
                                    Toast.makeText(SettingsActivity.this,
                                            getString(R.string.permission_denied_permanently),
                                            Toast.LENGTH_SHORT).show();
                                    findViewById(R.id.take_screenshot).setAlpha(0.3f);
                                }
                            }
                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest request,
                                                                    PermissionToken token) {
                                // Goes straight on to the system prompt without showing any
                                // rationale.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.rate_now :
                AppMarket.rateNow(SettingsActivity.this);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new state updates the model, enables or disables the universe speed slider, and is
        // persisted at once with apply, which writes asynchronously.
        if (buttonView.getId() == R.id.pref_milkey) {
            EarthModel.getInstance(null).setMilkeyEnabled(milkeyCheckBox.isChecked());
            universeSpeedSeekBar.setEnabled(milkeyCheckBox.isChecked());
            SharedPreferences sp = getSharedPreferences(EarthModel.PREFS,
                    Context.MODE_PRIVATE);
            sp.edit().putBoolean(EarthModel.MILKEY,
                    milkeyCheckBox.isChecked()).apply();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored. Each step of a drag updates the model live;
        // for example, progress 100 on pref_speed sets an earth speed of 0.5.
        if (fromUser) {
            if (seekBar.getId() == R.id.pref_speed) {
                EarthModel.getInstance(null).setEarthRotationSpeed(rotationSpeedSeekBar.getProgress() / 200f);
            } else if (seekBar.getId() == R.id.pref_milkey_speed) {
                EarthModel.getInstance(null).setUniverseRotationSpeed(universeSpeedSeekBar.getProgress() / 500f);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Preferences are written only when a touch drag ends, using the same divisors as the live
        // update, so the saved value matches the last one sent to the model. Progress changed
        // without a touch drag never reaches this method.
        if (seekBar.getId() == R.id.pref_milkey_speed) {
            SharedPreferences sp = getSharedPreferences(EarthModel.PREFS,
                    Context.MODE_PRIVATE);
            sp.edit().putFloat(EarthModel.ROTATION_UNIVERSE,
                    universeSpeedSeekBar.getProgress() / 500f).apply();
        } else if (seekBar.getId() == R.id.pref_speed) {
            SharedPreferences sp = getSharedPreferences(EarthModel.PREFS,
                    Context.MODE_PRIVATE);
            sp.edit().putFloat(EarthModel.ROTATION_EARTH,
                    rotationSpeedSeekBar.getProgress() / 200f).apply();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedView, final int position, long id) {
        // position is final so the Runnable can capture it; the planet change runs when earthView
        // executes its queued events, not during this call.
        earthView.queueEvent(new Runnable() {
            @Override
            public void run() {
                earthView.onPlanetSelected(position);
            }
        });
        // Earth rotation speed is disabled while Planet.NONE is selected, compared by ordinal
        // because spinner positions follow Planet order.
        rotationSpeedSeekBar.setEnabled(position != EarthModel.Planet.NONE.ordinal());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        System.out.println("SettingsActivity.onNothingSelected");
    }
}
