/*
 * Shows petrol and diesel price history for the saved country as two line charts, a 7-point one
 * and a 180-point one. Each chart's legend gives the percentage change over its span. onCreate
 * first looks for today's history string in shared preferences under the date key plus country. If
 * it is there, parsePriceHistory turns it into priceHistory and showCharts draws it; otherwise
 * PriceHistoryDownload is started, and setPriceHistory is the public way to replace the list and
 * draw it. showCharts gets each chart's data and range from buildChartData and its styling from
 * setupChart, and both read nightMode, which onCreate sets before any drawing. Separately, a
 * consent check gates loading an interstitial ad, which the back button and the volver button show
 * before the activity finishes.
 */
package com.evvivan.ahorragasolina;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AdManager;
import app.core.FuelUtils;
import app.core.PriceMarkerView;
import model.PriceRecord;
import app.net.PriceHistoryDownload;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class HistoricoPreciosActivity extends AppCompatActivity {

    /**
     * Both chart fields are looked up from the layout each time showCharts runs, so they stay null
     * until the first draw.
     */
    LineChart weekChart;
    LineChart sixMonthsChart;
    /**
     * Ordered oldest to newest as parsePriceHistory builds it; showCharts and buildChartData index
     * from the end, so the last element is the most recent day.
     */
    List<PriceRecord> priceHistory = new ArrayList<>();
    SharedPreferences preferences;
    Activity activity;
    /**
     * True only when the stored mode is exactly "noche"; setupChart and buildChartData use it to
     * pick dark-theme colors.
     */
    boolean nightMode;
    String country;
    /**
     * Holds a loaded ad until it is dismissed or fails to show; null means there is nothing to
     * show when leaving.
     */
    private InterstitialAd interstitialAd;

    /**
     * Styles one chart and fixes both y axes to the same range, minValue to maxValue, so left and
     * right labels line up. The two percentage strings are appended to the fuel names in a custom
     * legend, which stands in for the automatic one because buildChartData gives its data sets no
     * label.
     */
    private void setupChart(LineChart chart, Float minValue, Float maxValue, String porcentajeGasolina, String porcentajeDiesel) {
        // Dragging and scaling are off while touch stays on, so a tap only highlights a point and
        // shows the marker that showCharts sets.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(true);
        // The lines are drawn in from left to right over 4000 ms.
        chart.animateX(4000);

        if (nightMode) {
            chart.setBackgroundColor(0xff424242);
            chart.setGridBackgroundColor(0xff555555);
        }

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        // x values are integer list indices, so a granularity of 1 keeps one step per record; the
        // labels themselves are hidden.
        xAxis.setGranularity(1f);
        xAxis.setDrawLabels(false);
        if (nightMode) {
            xAxis.setTextColor(0xffd7ccc8);
        }

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // The bounds come from showCharts as the padded minimum and maximum of the plotted prices
        // of both fuels.
        leftAxis.setAxisMinimum(minValue);
        leftAxis.setAxisMaximum(maxValue);

        if (nightMode) {
            leftAxis.setTextColor(0xffd7ccc8);
        }

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(minValue);
        rightAxis.setAxisMaximum(maxValue);

        if (nightMode) {
            rightAxis.setTextColor(0xffd7ccc8);
        }

        // Each entry is a square of size 15 in the same color as its data set line, with text
        // built from the fuel name and the percentage string.
        LegendEntry[] legendEntry = {
                new LegendEntry(getResources().getString(R.string.gasolinaLeyend) + " " + porcentajeGasolina, Legend.LegendForm.SQUARE, 15.0f, 2.0f, null, getResources().getColor(R.color.azulGasolina)),
                new LegendEntry(getResources().getString(R.string.dieselLeyend) + " " + porcentajeDiesel, Legend.LegendForm.SQUARE, 15.0f, 2.0f, null, getResources().getColor(R.color.amarilloDiesel)),
        };

        chart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        chart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        chart.getLegend().setOrientation(Legend.LegendOrientation.HORIZONTAL);
        chart.getLegend().setDrawInside(false);

        chart.getLegend().setCustom(legendEntry);
        chart.getLegend().setEnabled(true);
        chart.getLegend().setTextSize(15F);

        if (nightMode) {
            chart.getLegend().setTextColor(0xffd7ccc8);
        }

    }

    /**
     * A form error is only logged. Either way, the ad loads only if consentInformation.canRequestAds() is
     * true.
     */
    private void handleConsentResult(ConsentInformation consentInformation, HistoricoPreciosActivity context, FormError formError) {
        if (formError != null) {
            Log.w("AHORRAGASOLINA", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (consentInformation.canRequestAds()) {
            loadInterstitialAd(context);
        }
    }

    /**
     * Shows the interstitial if one has loaded; finish is called whether or not an ad was
     * available.
     */
    private void onVolverClicked(View v) {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
        finish();
    }

    /**
     * Loads an interstitial only when the Remote Config flag intersticialVisible is true and the
     * Remote Config key intersticial holds a non-empty ad unit id; otherwise interstitialAd is
     * left as it was. The load is asynchronous, so the field is set later by the callback and may
     * still be null when the user leaves.
     */
    private void loadInterstitialAd(HistoricoPreciosActivity activity) {
        Boolean intersticialVisible = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("intersticialVisible");
        if (intersticialVisible != null && intersticialVisible) {
            String adUnitId = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("intersticial");
            if (adUnitId != null && adUnitId.length() != 0) {
                Bundle extras = new Bundle();
                // Asks the ad network for content rated G only.
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Assigns the outer field, not the callback parameter of the same name, so
                        // the exit paths can show this ad.
                        HistoricoPreciosActivity.this.interstitialAd = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A shown or failed ad cannot be shown again, so the field is
                                // cleared in both cases and the next exit simply finishes.
                                HistoricoPreciosActivity.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                HistoricoPreciosActivity.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Without an ad the exit paths skip showing and just finish.
                        HistoricoPreciosActivity.this.interstitialAd = null;
                    }
                });
            }
        }
    }

    /**
     * Draws both charts from priceHistory. When the list is empty it shows a non-cancelable dialog
     * instead, and that dialog finishes the activity.
     */
    private void showCharts() {
        weekChart = findViewById(R.id.chartsemana);
        sixMonthsChart = findViewById(R.id.chart6meses);

        if (priceHistory.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.evolucionPrecioNoInfo));
            builder.setCancelable(false);
            builder.setPositiveButton("OK", (dialog, which) -> onInfoDialogOk(dialog, which));
            builder.show();
        } else {
            PriceMarkerView marker = new PriceMarkerView(this, R.layout.marker_grafico, getResources().getString(R.string.gasolinaLeyend), getResources().getString(R.string.dieselLeyend));

            // The short chart's percentage compares the newest record with the one eight positions
            // before it, and the long chart's compares it with the first record. The size - 9
            // lookup needs at least nine records.
            Double costeGasolina = Double.valueOf(priceHistory.get(priceHistory.size() - 1).getPrecioGasolina());
            Double costeGasolinaSemana = Double.valueOf(priceHistory.get(priceHistory.size() - 9).getPrecioGasolina());
            Double costeGasolinaPrimero = Double.valueOf(priceHistory.get(0).getPrecioGasolina());
            Double costeDiesel = Double.valueOf(priceHistory.get(priceHistory.size() - 1).getPrecioDiesel());
            Double costeDieselSemana = Double.valueOf(priceHistory.get(priceHistory.size() - 9).getPrecioDiesel());
            Double costeDieselPrimero = Double.valueOf(priceHistory.get(0).getPrecioDiesel());

            // Change as a percentage of the older price: a newest price of 1.50 against 1.45 gives
            // (1.50 / 1.45 - 1) * 100, about 3.45. The sign is added separately and
            // format2Decimals gets the absolute value.
            double porcentajeEvolucionGasolina = (costeGasolina / costeGasolinaSemana - 1) * 100;
            double porcentajeEvolucionDiesel = (costeDiesel / costeDieselSemana - 1) * 100;
            double porcentajeEvolucionGasolinaSixMonths = (costeGasolina / costeGasolinaPrimero - 1) * 100;
            double porcentajeEvolucionDieselSixMonths = (costeDiesel / costeDieselPrimero - 1) * 100;

            // No change or a rise gets "+", a drop gets "-".
            String legendGasolina = (porcentajeEvolucionGasolina >= 0 ? "+" : "-") + FuelUtils.format2Decimals(Math.abs(porcentajeEvolucionGasolina)) + "%";
            String legendDiesel = (porcentajeEvolucionDiesel >= 0 ? "+" : "-") + FuelUtils.format2Decimals(Math.abs(porcentajeEvolucionDiesel)) + "%";
            String legendGasolinaSixMonths = (porcentajeEvolucionGasolinaSixMonths >= 0 ? "+" : "-") + FuelUtils.format2Decimals(Math.abs(porcentajeEvolucionGasolinaSixMonths)) + "%";
            String legendDieselSixMonths = (porcentajeEvolucionDieselSixMonths >= 0 ? "+" : "-") + FuelUtils.format2Decimals(Math.abs(porcentajeEvolucionDieselSixMonths)) + "%";

            // buildChartData returns an Object array holding the LineData, the lowest price and
            // the highest price, so the casts here must follow that order.
            Object[] informacionGrafica = buildChartData(7);
            LineData weekData = (LineData) informacionGrafica[0];
            // The week range is padded by 1% below and above: with prices between 1.40 and 1.60
            // the axes run from 1.386 to 1.616.
            setupChart(weekChart, (Float) informacionGrafica[1] * 0.99F, (Float) informacionGrafica[2] * 1.01F, legendGasolina, legendDiesel);
            weekChart.setData(weekData);

            // The same marker instance is set on both charts.
            weekChart.setMarker(marker);

            // invalidate redraws the chart with the new data and settings.
            weekChart.invalidate();

            // The long chart uses the last 180 records and a wider 5% padding, so 1.40 to 1.60
            // becomes 1.33 to 1.68.
            Object[] informacionGrafica2 = buildChartData(180);
            LineData sixMonthsData = (LineData) informacionGrafica2[0];
            setupChart(sixMonthsChart, (Float) informacionGrafica2[1] * 0.95F, (Float) informacionGrafica2[2] * 1.05F, legendGasolinaSixMonths, legendDieselSixMonths);
            sixMonthsChart.setData(sixMonthsData);

            sixMonthsChart.setMarker(marker);

            sixMonthsChart.invalidate();
        }
    }

    /**
     * The only way out of the no-data dialog, since it cannot be cancelled.
     */
    private void onInfoDialogOk(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Builds petrol and diesel data sets from the last number records of priceHistory and tracks
     * the lowest and highest price across both fuels. With 200 records and number 7 it reads
     * indices 193 to 199. The list needs at least number records for the start index to be valid.
     */
    private Object[] buildChartData(int number) {
        ArrayList<Entry> values1 = new ArrayList<>();
        ArrayList<Entry> values2 = new ArrayList<>();

        // Starting values for the running minimum and maximum; a price replaces them only if it is
        // below 10000 or above 0.
        Float valorMinimoGrafica = 10000F;
        Float valorMaximoGrafica = 0F;

        int inicio = priceHistory.size() - number;
        for (int i = inicio; i < priceHistory.size(); i++) {
            // Prices are held as strings and parsed here; a string that is not a number throws
            // NumberFormatException.
            float vgas = Float.parseFloat(priceHistory.get(i).getPrecioGasolina());
            float vdie = Float.parseFloat(priceHistory.get(i).getPrecioDiesel());

            if (vgas < valorMinimoGrafica)
                valorMinimoGrafica = vgas;
            if (vdie < valorMinimoGrafica)
                valorMinimoGrafica = vdie;
            if (vgas > valorMaximoGrafica)
                valorMaximoGrafica = vgas;
            if (vdie > valorMaximoGrafica)
                valorMaximoGrafica = vdie;

            // The x value is the list index, so a record keeps the same x in both charts, and the
            // PriceRecord is attached as entry data for the marker to read.
            values1.add(new Entry(i, vgas, priceHistory.get(i)));
            values2.add(new Entry(i, vdie, priceHistory.get(i)));
        }

        LineDataSet set1 = new LineDataSet(values1, null);

        // Petrol gets its fill gradient, line color and a highlight color that switches in night
        // mode; circles and values are hidden so only the line and fill show.
        set1.setDrawFilled(true);
        set1.setFillDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.gradient_gasolina));
        set1.setDrawIcons(false);
        set1.setHighlightEnabled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(2F);
        set1.setColor(getResources().getColor(R.color.azulGasolina));
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(getResources().getColor(R.color.negro2));
        set1.setDrawValues(false);
        if (nightMode) {
            set1.setHighLightColor(getResources().getColor(R.color.azul2));
        }

        LineDataSet set2 = new LineDataSet(values2, null);

        set2.setDrawFilled(true);
        set2.setFillDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.gradient_diesel));
        set2.setDrawIcons(false);
        set2.setHighlightEnabled(true);
        set2.setDrawCircles(false);
        set2.setLineWidth(2F);
        set2.setColor(getResources().getColor(R.color.amarilloDiesel));
        set2.setHighlightEnabled(true);
        set2.setHighLightColor(getResources().getColor(R.color.negro2));
        set2.setDrawValues(false);
        if (nightMode) {
            set2.setHighLightColor(getResources().getColor(R.color.azul2));
        }

        List<ILineDataSet> dataSets = new ArrayList<>();
        // Diesel is added first, so petrol is drawn after it, on top.
        dataSets.add(set2);
        dataSets.add(set1);

        // Returned in the order showCharts reads it: data, minimum, maximum.
        return new Object[]{new LineData(dataSets), valorMinimoGrafica, valorMaximoGrafica};
    }

    /**
     * The consent SDK shows the form only if one is needed, and handleConsentResult runs
     * afterwards either way.
     */
    private void showConsentForm(HistoricoPreciosActivity context, ConsentInformation consentInformation) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(context, formError -> handleConsentResult(consentInformation, context, formError));
    }

    /**
     * Used when the consent info update fails; in that case no ad is loaded.
     */
    private static void logConsentError(FormError formError) {
        Log.w("AHORRAGASOLINA", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }

    /**
     * Run by the back callback: shows a loaded ad, then finishes even when no ad is ready.
     */
    private void finishWithAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
        finish();
    }

    /**
     * If ads can already be requested, loading starts at once. Otherwise the consent info is
     * refreshed, with the under-age tag off, and on success the form step runs before any load.
     */
    public void requestConsent(HistoricoPreciosActivity activity) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        if (consentInformation.canRequestAds()) {
            loadInterstitialAd(activity);
        } else {
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build(),
                    () -> {
                        showConsentForm(activity, consentInformation);
                    },
                    HistoricoPreciosActivity::logConsentError);
        }
    }

    /**
     * Parses a history string whose first field is the newest date as yyyyMMdd. It is followed by
     * one field per day holding two '@'-separated prices, newest first. priceHistory is replaced
     * by the result in oldest-first order.
     */
    public List<PriceRecord> parsePriceHistory(String historico, boolean guardar) throws ParseException {
        priceHistory = new ArrayList<>();
        String[] fields = historico.split(";");
        String[] partes;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // A header that does not match yyyyMMdd throws ParseException to the caller.
        Date date = sdf.parse(fields[0]);

        // Steps back one day per price field so the loop can add a day before each record. With
        // header day D and three price fields, the start is D - 3, and fields 3, 2 and 1 get D -
        // 2, D - 1 and D.
        date = FuelUtils.addDays(date, (fields.length - 1) * -1);

        // Only a string dated today is cached. Its key, fields[0] + country, then equals the key
        // onCreate looks up, so reopening the same day skips the download.
        if (guardar && fields[0].equals(FuelUtils.formatDateKey(new Date()))) {
            FuelUtils.savePref(preferences, fields[0] + country, historico);
        }

        for (int i = fields.length - 1; i > 0; i--) {
            date = FuelUtils.addDays(date, 1);
            partes = fields[i].split("@");
            // The two '@' parts go into the record in their order, and a field without '@' throws
            // ArrayIndexOutOfBoundsException. Dates are shown in the device locale's short format.
            priceHistory.add(new PriceRecord(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date), partes[0], partes[1]));
        }
        return priceHistory;
    }

    /**
     * Public entry that swaps in a new list and draws it; an empty list leads to the no-data
     * dialog.
     */
    public void setPriceHistory(List<PriceRecord> priceHistory) {
        this.priceHistory = priceHistory;
        showCharts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestConsent(this);

        preferences = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

        // The default night mode is set before super.onCreate so it applies when the activity is
        // created; any value other than "dia", including an empty one, picks night.
        String modo = FuelUtils.getStringPref(preferences, "mode");
        // 1: modo claro, 2: modo oscuro
        if (modo.equals("dia")) {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.historico);

        activity = this;

        AdManager.showAdaptiveBanner(this, (RelativeLayout) findViewById(R.id.publiHistorico));

        // Any mode other than "dia" gets the dark window background, while nightMode below is true
        // only for "noche".
        if (!FuelUtils.getStringPref(preferences, "mode").equals("dia")) {
            activity.findViewById(R.id.window).setBackgroundColor(getResources().getColor(R.color.fondo));
        }

        nightMode = FuelUtils.getStringPref(preferences, "mode").equals("noche");
        country = FuelUtils.getStringPref(preferences, "pais");

        FloatingActionButton volver = (FloatingActionButton) findViewById(R.id.volver);

        volver.setOnClickListener(this::onVolverClicked);

        // Usa el historico guardado hoy o lo descarga si no existe.
        String cachedHistory = FuelUtils.getStringPref(preferences, FuelUtils.formatDateKey(new Date()) + country);
        // An empty string means nothing is cached for today and this country, so the download is
        // started.
        if (cachedHistory.equals("")) {
            new PriceHistoryDownload(this, country, preferences).execute();
        } else {
            // Any failure while parsing falls back to an empty list, which shows the no-data
            // dialog.
            try {
                priceHistory = parsePriceHistory(FuelUtils.getStringPref(preferences, FuelUtils.formatDateKey(new Date()) + country), false);
                showCharts();
            } catch (Exception ex) {
                Log.w("leer precios historicos", "Error al obtener informacion precios historicos: " + ex.toString());
                setPriceHistory(new ArrayList<>());
            }

        }

        // Add an onBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back shows a loaded interstitial and finishes, in place of the default back
                // action.
                finishWithAd();
            }
        });
    }

}
