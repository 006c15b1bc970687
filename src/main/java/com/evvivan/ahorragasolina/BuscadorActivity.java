/*
 * Lets the user filter fuel stations by address, locality, name, province and, for France, a
 * service code, then runs the query on a local StationDatabase and shows the sorted matches in a
 * list. setSearchMode swaps between the filter form and the result list. Tapping a result opens a
 * full-screen detail dialog built by showStationDetail, which offers rename, favourite toggling, a
 * route, price checks for Spain, or a return to the caller. Results go back to the caller through
 * the launching intent: the map buttons put the form values in as extras, and rename or favourite
 * sets "refrescar" to "S". The "pais" preference picks one of three branches, "es", "fr" or "it",
 * for lists, preference keys and detail layout, and the database opened in onCreate is closed
 * before each button or back-press finish and again in onDestroy if still open.
 */
package com.evvivan.ahorragasolina;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.core.AdManager;
import app.core.FuelUtils;
import app.core.StationDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import model.Discount;
import app.data.FavoriteStationAdapter;
import model.Station;

public class BuscadorActivity extends AppCompatActivity {
	
	FloatingActionButton searchButton;
	FloatingActionButton mapButton;
	FloatingActionButton closeButton;
	FloatingActionButton backToSearchButton;
	Spinner provinceSpinner;
	/**
	 * Filled in onCreate from a country-specific preference key; stays empty when the country is
	 * none of "es", "fr" or "it".
	 */
	String fuelType = "";
	String country;
	/**
	 * Both coordinates come from the "lat" and "lon" intent extras, default 0, and are passed to
	 * each search.
	 */
	double latitude;
	double longitude = 0D;
	StationDatabase database;
	SharedPreferences preferences;
	Activity activity;
	private Typeface tf;
	/**
	 * Loaded in onCreate and reloaded from preferences each time a detail dialog opens, so later
	 * searches use the most recently loaded map.
	 */
	HashMap<String, Discount> discounts;
	LinearLayout filterLayout;
	ListView resultsList;
	private FavoriteStationAdapter resultsAdapter;
	/**
	 * The station shown in the open detail dialog; its button listeners read this field, so
	 * opening another detail replaces what they act on.
	 */
	Station station;
	private Dialog dialog;
	
	/**
	 * Reads the form, queries the database, sorts the result and shows it in the list, switching
	 * to list mode only when at least one station came back.
	 */
	private void performSearch() {
        HashMap<String, String> searchParams = new HashMap<>();
        EditText direccion = (EditText) findViewById(R.id.direccion);
        EditText localidad = (EditText) findViewById(R.id.localidad);
        EditText nombre = (EditText) findViewById(R.id.nombre);
        Spinner orden = (Spinner) findViewById(R.id.ordenbusca);
        Spinner servicio = (Spinner) findViewById(R.id.servicios);

        searchParams.put("direccion", direccion.getText().toString());
        searchParams.put("localidad", localidad.getText().toString());
        searchParams.put("nombre", nombre.getText().toString());

        // The province code is the first two characters of the selected entry, e.g. an entry
        // beginning "07" gives "07"; entries need at least two characters, and no province filter
        // is added when the first entry is selected.
        String provincia = ((Spinner) this.activity.findViewById(R.id.provincia)).getSelectedItem().toString();
        if (((Spinner) this.activity.findViewById(R.id.provincia)).getSelectedItemId() > 0) {
            searchParams.put("provincia", provincia.substring(0, 2));
        }

        // Service codes are two-digit, prefixed with "S"
        if (this.country.equals("fr")) {
            // The selected id is zero-padded to two digits, e.g. 3 gives "S03" and 12 gives "S12";
            // only France adds this filter here.
            if (servicio.getSelectedItemId() < 10) {
                searchParams.put("servicios", "S0" + servicio.getSelectedItemId());
            } else {
                searchParams.put("servicios", "S" + servicio.getSelectedItemId());
            }
        }

        // A null result and an empty list are told apart below and get different messages; neither
        // changes the list or leaves form mode.
        java.util.List<Station> results = this.database.searchStations(this.fuelType, searchParams, this.discounts, this.latitude, this.longitude, this.country);
        if (results == null) {
            Snackbar.make(getWindow().getDecorView().getRootView(), getResources().getString(R.string.muchasgasolineras), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (results.size() == 0) {
            Snackbar.make(getWindow().getDecorView().getRootView(), getResources().getString(R.string.nohaygasolineras), Snackbar.LENGTH_LONG).show();
            return;
        }

        // Index 0 sorts by distance from the intent coordinates, any other by price; onCreate
        // preselects index 1, so price order is the default.
        if (orden.getSelectedItemId() == 0) {
            Collections.sort(results, FuelUtils.distanceComparator);
        } else {
            Collections.sort(results, FuelUtils.priceComparator);
        }

        // A new adapter is built for every search, replacing the previous results entirely.
        this.resultsAdapter = new FavoriteStationAdapter(this.activity, R.layout.elem_favorita,
                results, this.activity, this.tf, this.country);
        this.resultsList.setAdapter(this.resultsAdapter);
        
        setSearchMode(false);
    }
	
	/**
	 * Switches between two screens that never show at once: the filter form with the search and
	 * close buttons, or the result list with the map and back-to-search buttons.
	 */
	private void setSearchMode(boolean activarFiltro) {
		if (activarFiltro){
			filterLayout.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			resultsList.setVisibility(View.GONE);
			mapButton.setVisibility(View.GONE);
			backToSearchButton.setVisibility(View.GONE);
		} else {
			filterLayout.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			resultsList.setVisibility(View.VISIBLE);
			mapButton.setVisibility(View.VISIBLE);
			backToSearchButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Country, display mode and fuel type are all read from this one preferences file.
        this.preferences = getSharedPreferences("GamePrefs", MODE_PRIVATE);

        this.country = FuelUtils.getStringPref(this.preferences, "pais");

        // Night mode is set before super.onCreate so the delegate applies it while creating the
        // activity; any value other than "dia" means night.
        String mode = FuelUtils.getStringPref(this.preferences, "mode");
        if (mode.equals("dia")){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscador);

        this.activity = this;

        // Same "dia" test as above; night mode also gets the fondo background colour on the root
        // window.
        if (!FuelUtils.getStringPref(this.preferences, "mode").equals("dia")){
        	findViewById(R.id.window).setBackgroundColor(getResources().getColor(R.color.fondo));
        }

        AdManager.showAdaptiveBanner(this, (RelativeLayout) findViewById(R.id.publiBuscador));

        // Every later search and detail lookup goes through this database instance; on an open
        // failure the error text is shown and the activity is finished.
        this.database = new StationDatabase(this);
        try {
            this.database.openDatabase();
        } catch (Exception e) {
            Snackbar.make(getWindow().getDecorView().getRootView()
            		, String.format(getResources().getText(R.string.error2)+"", e.toString()), Snackbar.LENGTH_LONG).show();
            finish();
        }

        // This font is applied to the result rows and to the name and price fields of the detail
        // dialog.
        this.tf = Typeface.createFromAsset(getAssets(),
                "fonts/RobotoCondensed-Regular.ttf");

        this.filterLayout = (LinearLayout) findViewById(R.id.filtro);
        this.searchButton = (FloatingActionButton) findViewById(R.id.bt_buscar);
        this.mapButton = (FloatingActionButton) findViewById(R.id.bt_vermapa);
        this.closeButton = (FloatingActionButton) findViewById(R.id.bt_volverB);
        this.backToSearchButton = (FloatingActionButton) findViewById(R.id.bt_volverL);
        this.resultsList = (ListView) findViewById(android.R.id.list);

        this.provinceSpinner = (Spinner) findViewById(R.id.provincia);

        // Each country sets its own province list, fuel-type preference key and services spinner
        // visibility; only France shows the services spinner.
        if (this.country.equals("es")) {
            String[] provinces = getResources().getStringArray(R.array.listaProvincias);
            this.provinceSpinner.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, provinces));
            this.fuelType = FuelUtils.getStringPref(this.preferences, "combustible");
            findViewById(R.id.servicios).setVisibility(View.GONE);
        } else if (this.country.equals("fr")) {
            String[] provinces = getResources().getStringArray(R.array.listaDepartamentos);
            this.provinceSpinner.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, provinces));
            this.fuelType = FuelUtils.getStringPref(this.preferences, "combustible_fr");
            findViewById(R.id.servicios).setVisibility(View.VISIBLE);
        } else if (this.country.equals("it")) {
            String[] provinces = getResources().getStringArray(R.array.listaProvinciasIT);
            this.provinceSpinner.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, provinces));
            this.fuelType = FuelUtils.getStringPref(this.preferences, "combustible_it");
            findViewById(R.id.servicios).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.titulobusca)).setText(String.format(
                getResources().getText(R.string.buscadorpara) + "", FuelUtils.fuelTypeName(this.fuelType)));

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performSearch();
            }
        });

        // Returns to the caller instead of showing results here: the launching intent is reused as
        // the result, and "refrescar" is removed so an earlier rename or favourite flag is not
        // returned on this path.
        this.mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = getIntent();
                resultIntent.removeExtra("refrescar");

                resultIntent.putExtra("direccion", ((EditText) activity
                        .findViewById(R.id.direccion)).getText().toString());
                resultIntent.putExtra("localidad", ((EditText) activity
                        .findViewById(R.id.localidad)).getText().toString());
                resultIntent.putExtra("nombre", ((EditText) activity
                        .findViewById(R.id.nombre)).getText().toString());

                String provincia = ((Spinner) activity.findViewById(R.id.provincia)).getSelectedItem().toString();
                if (((Spinner) activity.findViewById(R.id.provincia)).getSelectedItemId() > 0) {
                    resultIntent.putExtra("provincia", provincia.substring(0, 2));
                }

                // Unlike performSearch, the service code is added for every country, padded the
                // same way, e.g. 5 gives "S05".
                long servicio = ((Spinner) activity.findViewById(R.id.servicios)).getSelectedItemId();
                if (servicio < 10) {
                    resultIntent.putExtra("servicios", "S0" + servicio);
                } else {
                    resultIntent.putExtra("servicios", "S" + servicio);
                }

                // The result is set before the database is closed and the activity finished.
                setResult(Activity.RESULT_OK, resultIntent);
                if (database != null && database.isOpen()) {
                    database.close();
                }
                activity.finish();
            }
        });

        // Leaves without setting a result of its own; any "refrescar" result set earlier by the
        // detail dialog still stands.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (database != null && database.isOpen()) {
                    database.close();
                }
                activity.finish();
            }
        });

        // Shows the form again; the previous adapter stays on the hidden list until the next
        // search replaces it.
        this.backToSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BuscadorActivity) activity).setSearchMode(true);
            }
        });

        // The activity always starts on the filter form, with the list hidden.
        this.setSearchMode(true);

        this.discounts = FuelUtils.loadDiscounts(this.preferences, this.country);

        // The row's Station is used only for its id; showStationDetail loads the station again
        // from the database.
        this.resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Station station = (Station) parent.getItemAtPosition(pos);

                ((BuscadorActivity) activity)
                       .showStationDetail(station.getStationId());
            }
        });

        this.latitude = getIntent().getDoubleExtra("lat", 0D);
        this.longitude = getIntent().getDoubleExtra("lon", 0D);

        ((Spinner) findViewById(R.id.ordenbusca)).setSelection(1);

        // Drops focus from the address field so it is not focused when the screen first shows.
        EditText editText = (EditText) findViewById(R.id.direccion);
        editText.clearFocus();

        // Back press closes the database before finishing, the same as the close button, and sets
        // no result.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
	        @Override
	        public void handleOnBackPressed() {
	                if (database != null && database.isOpen()) {
                	    database.close();
                	}
	                BuscadorActivity.this.finish();
	        }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	}

    /**
     * Closes the database here only if no earlier path already closed it, which the isOpen check
     * detects.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Builds and shows a full-screen dialog for one station, looked up by id with the current fuel
     * type, discounts and country; the dialog's buttons act on the station field set here.
     */
    public void showStationDetail(String stationId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        this.dialog = new Dialog(this,
                R.style.AppFullScreenTheme);

        View view = inflater.inflate(R.layout.detalle, null);
        if (!FuelUtils.getStringPref(this.preferences, "mode").equals("dia")){
        	view.setBackgroundColor(this.getResources().getColor(R.color.fondo));
        }

        Button editBtn = (Button) view.findViewById(R.id.bt_guardar);
        Button favBtn = (Button) view.findViewById(R.id.bt_favoritos);
        Button viewMapBtn = (Button) view.findViewById(R.id.bt_vermapa);
        Button viewRouteBtn = (Button) view.findViewById(R.id.bt_mostrarruta);
        Button viewPricesBtn = (Button) view.findViewById(R.id.bt_verificar);
        FloatingActionButton backBtn = (FloatingActionButton) view.findViewById(R.id.bt_volver);

        // When no station matches the id, the dialog is cancelled before it was ever shown and
        // nothing is displayed.
        this.station = this.database.findStationById(stationId, this.fuelType, this.discounts,
                this.country);
        if (this.station == null) {
            this.dialog.cancel();
            return;
        }

        view.findViewById(R.id.ranking_txt).setVisibility(View.GONE);

        // Spain shows the raw schedule, France a described schedule, and Italy leaves it empty, so
        // the schedule line is hidden for Italy further down.
        String scheduleDescription = "";
        if (this.country.equals("es")) {
            view.findViewById(R.id.servicioFr).setVisibility(View.GONE);
            view.findViewById(R.id.hace).setVisibility(View.GONE);
            viewPricesBtn.setVisibility(View.VISIBLE);
            scheduleDescription = this.station.getSchedule();
        } else if (this.country.equals("fr")) {
            view.findViewById(R.id.servicioFr).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hace).setVisibility(View.VISIBLE);

            // The station's services are turned into text using the serviciosFR array; an empty or
            // null result hides the whole services block.
            String servicesDescription = FuelUtils.mapServices(this.station.getServices(),
                    getResources().getStringArray(R.array.serviciosFR));
            ((TextView) view.findViewById(R.id.serviciosTexto)).setText(servicesDescription);
            if (servicesDescription == null || servicesDescription.length() == 0) {
                view.findViewById(R.id.servicioFr).setVisibility(View.GONE);
            }

            // With no update time the "hace" line keeps its layout text; otherwise the stored
            // value is multiplied by 1000, treating it as seconds, before timeAgo, and an outdated
            // price turns that text red.
            if (this.station.getUpdateTime() != null) {
                if (FuelUtils.isPriceOutdated(this.station.getUpdateTime(), this.country)) {
                    view.findViewById(R.id.desfasado).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.haceTxt)).setTextColor(this.activity.getResources().getColor(R.color.rojo_claro));
                } else {
                    view.findViewById(R.id.desfasado).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.haceTxt)).setTextColor(this.activity.getResources().getColor(R.color.textColorSecondary));
                }
                ((TextView) view.findViewById(R.id.haceTxt)).setText(FuelUtils.timeAgo(this.activity, this.station.getUpdateTime() * 1000L));
            }

            // The price-check button is only visible for Spain, matching the listener attached
            // only for Spain.
            viewPricesBtn.setVisibility(View.GONE);
            scheduleDescription = FuelUtils.describeSchedule(this.station.getSchedule(), this.activity);
        } else if (this.country.equals("it")) {
            view.findViewById(R.id.servicioFr).setVisibility(View.GONE);
            view.findViewById(R.id.hace).setVisibility(View.VISIBLE);

            if (this.station.getUpdateTime() != null) {
                if (FuelUtils.isPriceOutdated(this.station.getUpdateTime(), this.country)) {
                    view.findViewById(R.id.desfasado).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.haceTxt)).setTextColor(this.activity.getResources().getColor(R.color.rojo_claro));
                } else {
                    view.findViewById(R.id.desfasado).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.haceTxt)).setTextColor(this.activity.getResources().getColor(R.color.textColorSecondary));
                }
                ((TextView) view.findViewById(R.id.haceTxt)).setText(FuelUtils.timeAgo(this.activity, this.station.getUpdateTime() * 1000L));
            }

            viewPricesBtn.setVisibility(View.GONE);
        }

        // A second price is shown only when it is present and above zero; 0 or null hides it.
        if (this.station.getSecondaryPrice() != null && this.station.getSecondaryPrice() > 0) {
            view.findViewById(R.id.precio2).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.precio2)).setText(FuelUtils.format3Decimals(this.station.getSecondaryPrice()));
        } else {
            view.findViewById(R.id.precio2).setVisibility(View.GONE);
        }

        if (scheduleDescription == null || scheduleDescription.length() == 0) {
            view.findViewById(R.id.horario).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.horario).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.horario)).setText(getResources().getString(R.string.horario) + ": " + scheduleDescription);
        }

        ((ImageView) view.findViewById(R.id.logo)).setImageResource(this.station.getLogoResId());
        ((TextView) view.findViewById(R.id.nombre)).setText(this.station.getName());

        // The newline is always added, so a station without address or locality shows two blank
        // lines.
        String address = "";
        if (this.station.getAddress() != null) {
            address += this.station.getAddress();
        }
        address += "\n";
        if (this.station.getLocality() != null) {
            address += this.station.getLocality();
        }
        ((TextView) view.findViewById(R.id.direccion)).setText(address);

        // A null price leaves the price field empty rather than showing a number.
        String price = "";
        if (this.station.getPrice() != null) {
            price = FuelUtils.format3Decimals(this.station.getPrice());
        }
        ((TextView) view.findViewById(R.id.precio)).setText(price);

        // Italy adds a service-type suffix to the fuel label and shows the second label only when
        // a positive second price exists; other countries hide that second label.
        if (this.country.equals("it")) {
            ((TextView) view.findViewById(R.id.tipocomb)).setText(FuelUtils.fuelTypeName(this.fuelType)+" " + this.activity.getResources().getString(R.string.tipoServicioITArr_A));
            if (this.station.getSecondaryPrice() != null && this.station.getSecondaryPrice() > 0) {
                view.findViewById(R.id.tipocomb2It).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.tipocomb2It).setVisibility(View.GONE);
            }
        } else {
            ((TextView) view.findViewById(R.id.tipocomb)).setText(FuelUtils.fuelTypeName(this.fuelType));
            view.findViewById(R.id.tipocomb2It).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.nombre)).setTypeface(this.tf);
        ((TextView) view.findViewById(R.id.precio)).setTypeface(this.tf);
        ((TextView) view.findViewById(R.id.precio2)).setTypeface(this.tf);

        // The discount text is cleared first, so a station with no matching discount shows
        // nothing.
        String discountDescription = "";
        ((TextView) view.findViewById(R.id.txtdescuento)).setText(discountDescription);

        // Show the first discount matching the station's brand
        if (this.preferences != null) {
            // Discounts are reloaded from preferences here, replacing the field the next search
            // will also use.
            this.discounts = FuelUtils.loadDiscounts(this.preferences, this.country);

            // Only the first discount in map iteration order whose brand matches is used; the loop
            // stops on it even when its value is 0, leaving the text empty.
            ArrayList<Discount> discountList = new ArrayList<Discount>(this.discounts.values());
            for (Discount discount : discountList) {
                // Spain matches by prefix, so a discount brand "ABC" covers a station brand "ABC
                // 24"; France requires equal brands; Italy never matches.
                if (this.station.getBrand().startsWith(discount.getBrand()) && this.country.equals("es")) {
                    if (discount.getValue() != 0) {
                        // "P" and "C" select different message formats; any other type leaves the
                        // description empty but still stops the search.
                        if (discount.getType().equals("P")) {
                            discountDescription = String.format(
                                    getResources().getText(R.string.descuento1) + "",
                                    discount.getValue() + "");
                        } else if (discount.getType().equals("C")) {
                            discountDescription = String.format(
                                    getResources().getText(R.string.descuento2) + "",
                                    discount.getValue() + "");
                        }
                        ((TextView) view.findViewById(R.id.txtdescuento)).setText(discountDescription);
                    }
                    break;
                } else if (this.station.getBrand().equals(discount.getBrand())
                        && this.country.equals("fr")) {
                    if (discount.getValue() != 0) {
                        if (discount.getType().equals("P")) {
                            discountDescription = String.format(
                                    getResources().getText(R.string.descuento1) + "",
                                    discount.getValue() + "");
                        } else if (discount.getType().equals("C")) {
                            discountDescription = String.format(
                                    getResources().getText(R.string.descuento2) + "",
                                    discount.getValue() + "");
                        }
                        ((TextView) view.findViewById(R.id.txtdescuento)).setText(discountDescription);
                    }
                    break;
                }
            }
        }

        // The button label reflects the current favourite state and is not updated again while the
        // dialog is open.
        if (this.station.isFavorite()) {
            favBtn.setText(getResources().getString(R.string.quitarfav));
        } else {
            favBtn.setText(getResources().getString(R.string.ponerfav));
        }

        // Opens a rename prompt pre-filled with the current name; both of its buttons also close
        // the detail dialog, since dialog refers to the activity's detail field, not the prompt.
        editBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity, R.style.AlertTheme);

                final String stationName = station.getName();

                final EditText nameInput = new EditText(activity);
                nameInput.setTextColor(getResources().getColor(R.color.textColorSecondary));

                builder.setMessage(getResources().getString(R.string.cambiarnombre));
                builder.setTitle(stationName);
                nameInput.setText(stationName);
                nameInput.setSelected(true);
                builder.setView(nameInput);

                builder.setPositiveButton(getResources().getString(R.string.guardar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                String newName = nameInput.getText().toString();
                                // The new name is stored with the unchanged favourite flag,
                                // mirrored on the in-memory station, and the caller is told to
                                // refresh through "refrescar".
                                database.setFavorite(newName, station.isFavorite(), station.getStationId());
                                station.setName(newName);
                                setResult(Activity.RESULT_OK, getIntent().putExtra("refrescar", "S"));
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton(getResources().getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialog.cancel();
                            }
                        });

                builder.show();
            }
        });

        // The database write uses the negated flag before the in-memory flag is flipped, so both
        // end up with the same new value.
        favBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                database.setFavorite(station.getName(), !station.isFavorite(), station.getStationId());
                station.setFavorite(!station.isFavorite());
                // Marks the result so the caller refreshes, then closes the dialog; the activity
                // stays open.
                setResult(Activity.RESULT_OK, getIntent().putExtra("refrescar", "S"));
                dialog.cancel();
            }
        });

        viewMapBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Returns the form values and the station id under "idess" to the caller. The
                // service code goes under "servicios", as from the list.
                Intent resultIntent = getIntent();
                resultIntent.removeExtra("refrescar");

                resultIntent.putExtra("direccion", ((EditText) activity
                        .findViewById(R.id.direccion)).getText().toString());
                resultIntent.putExtra("localidad", ((EditText) activity
                        .findViewById(R.id.localidad)).getText().toString());
                resultIntent.putExtra("nombre", ((EditText) activity
                        .findViewById(R.id.nombre)).getText().toString());

                String provincia = ((Spinner) activity.findViewById(R.id.provincia)).getSelectedItem().toString();
                if (((Spinner) activity.findViewById(R.id.provincia)).getSelectedItemId() > 0) {
                    resultIntent.putExtra("provincia", provincia.substring(0, 2));
                }

                long servicio = ((Spinner) activity.findViewById(R.id.servicios)).getSelectedItemId();
                if (servicio < 10) {
                    resultIntent.putExtra("servicios", "S0" + servicio);
                } else {
                    resultIntent.putExtra("servicios", "S" + servicio);
                }

                // The station id is added on top of the same form extras the list's map button
                // returns.
                resultIntent.putExtra("idess", station.getStationId());
                setResult(Activity.RESULT_OK, resultIntent);
                if (database != null && database.isOpen()) {
                    database.close();
                }
                // The activity finishes first and the detail dialog is cancelled after it so its
                // window is dismissed as well.
                activity.finish();
                dialog.cancel();
            }
        });

        // Opens a maps URL with the station's latitude and longitude as the destination, through
        // whatever app handles ACTION_VIEW.
        viewRouteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="
                                + station.getLatitude() + "," + station.getLongitude()));
                startActivity(intent);
            }
        });

        // Only Spain gets a listener, passing the station's province and station ids to the price
        // check screen.
        if (this.country.equals("es")) {
            viewPricesBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VerificaPreciosActivity.class);
                    intent.putExtra("idprov", station.getProvinceId());
                    intent.putExtra("ideess", station.getStationId());
                    startActivity(intent);
                }
            });
        }

        // Closes only the dialog; the result list stays as it was.
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The view is attached and shown only after every listener is bound.
        this.dialog.setContentView(view);
        this.dialog.show();
    }

}
