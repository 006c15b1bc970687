/*
 * Builds the about tab: it inflates the tab layout and wires five buttons to store-page intents, a
 * share chooser and a full-screen help dialog. It reads the stored "pais" country preference for
 * two things: showing a license text only for Italy, and finding the last price-update timestamp
 * for that country. The electricity-app area is hidden unless the device locale's country is "es".
 * onCreate caches the host activity, and onCreateView and the help dialog both read it for
 * preferences and the typeface, so onCreate must run before either.
 */
package app.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvivan.ahorragasolina.MainActivity;
import com.evvivan.ahorragasolina.R;

import app.core.FuelUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutFragment extends Fragment {
    MainActivity mainActivity;
    /**
     * Replaced with a new dialog on every help tap; closeHelpDialog cancels whichever dialog was
     * built last.
     */
    private Dialog helpDialog;
    /**
     * Country code from the "pais" preference, set in onCreateView and used to pick the license
     * visibility and the timestamp key.
     */
    String country;

    /**
     * A fresh dialog is built and shown on each tap instead of reusing an earlier one.
     */
    private void showHelpDialog(View v) {
        helpDialog = createHelpDialog();
        helpDialog.show();
    }
    /**
     * Opens the store listing through a market: URI with ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app handles that scheme.
     */
    private void openRatingPage(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.evvivan.ahorragasolina"));
        startActivity(intent);
    }
    /**
     * The shared text has the app name as subject and the mensashare string as body, and the
     * chooser is titled with the share string.
     */
    private void shareApp(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mensashare));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
    }
    /**
     * Wired only to the exit button inside the help dialog, so helpDialog is always set by the
     * time this runs.
     */
    private void closeHelpDialog(View v) {
        helpDialog.cancel();
    }
    private void openLuzAppPage(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.evvivan.ahorraluz"));
        startActivity(intent);
    }
    private void openNoticiasAppPage(View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.evvivan.misnoticias"));
        startActivity(intent);
    }
    /**
     * Assigns helpDialog as well as returning it. Reads mainActivity, so onCreate must have run first
     */
    private Dialog createHelpDialog(){
        // Needs an attached fragment, because getActivity supplies both the inflater service and
        // the dialog's context.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helpDialog = new Dialog(getActivity(),R.style.AppFullScreenTheme);

        // Inflated with no parent, because setContentView below attaches the layout to the
        // dialog's own window.
        View layout = inflater.inflate(R.layout.help,null);
        TextView textheader = (TextView) layout.findViewById(R.id.help1);
        // Three header views in the help layout get the host activity's typeface.
        textheader.setTypeface(mainActivity.getTypeface());
        textheader = (TextView) layout.findViewById(R.id.help11);
        textheader.setTypeface(mainActivity.getTypeface());
        textheader = (TextView) layout.findViewById(R.id.help25);
        textheader.setTypeface(mainActivity.getTypeface());

        FloatingActionButton exitbt = (FloatingActionButton) layout.findViewById(R.id.helpbt1);
        exitbt.setOnClickListener(this::closeHelpDialog);

        // The exit button listener is set before the layout becomes the dialog content, so the
        // button works as soon as the dialog shows.
        helpDialog.setContentView(layout);
        return helpDialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_acercade, container, false);

        // country is dereferenced below with equals, so this preference lookup must not yield
        // null.
        country = FuelUtils.getStringPref(mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE),"pais");

        View rateBtn = view.findViewById(R.id.boton_valora);
        rateBtn.setOnClickListener(this::openRatingPage);
        View helpbtn = view.findViewById(R.id.boton_ayuda);
        helpbtn.setOnClickListener(this::showHelpDialog);
        View sharebtn = view.findViewById(R.id.share);
        sharebtn.setOnClickListener(this::shareApp);
        View luzbtn = view.findViewById(R.id.luz);
        luzbtn.setOnClickListener(this::openLuzAppPage);
        View noticiasbtn = view.findViewById(R.id.noticias);
        noticiasbtn.setOnClickListener(this::openNoticiasAppPage);

        TextView licencia = ((TextView) view.findViewById(R.id.licenciait));
        // LinkMovementMethod makes links inside the license text clickable.
        licencia.setMovementMethod(LinkMovementMethod.getInstance());
        if (country.equals("it")) {
            view.findViewById(R.id.licenciait).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.licenciait).setVisibility(View.GONE);
        }

        // The key is per country; for country "it" it reads "ultact_precios_it". An empty value
        // means no update was recorded, and the label keeps its layout text.
        String ultact = FuelUtils.getStringPref(mainActivity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE), "ultact_precios_"+country);
        if (!ultact.equals("")) {
            SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // The stored string is epoch milliseconds; Long.valueOf throws NumberFormatException
            // if it is not numeric.
            Date datepart = new Date(Long.valueOf(ultact));
            // The formatted date replaces the placeholder in the ultimaactualizacion string. It
            // uses the default locale and time zone because the formatter was built without
            // either.
            String s = dateformat.format(datepart);
            ((TextView) view.findViewById(R.id.actualizado)).setText(String.format(getResources().getText(R.string.ultimaactualizacion) + "", s));
        }

        // Both zones start visible; the news zone stays that way, and only the electricity zone is
        // then switched by the locale check.
        view.findViewById(R.id.zonaLuz).setVisibility(View.VISIBLE);
        view.findViewById(R.id.zonanoticias).setVisibility(View.VISIBLE);
        // The electricity app is only offered in Spain
        if (!Locale.getDefault().getCountry().toLowerCase().equals("es")) {
            view.findViewById(R.id.zonaLuz).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.zonaLuz).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
