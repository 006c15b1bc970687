package com.evvivan.ahorragasolina;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import model.Route;

// SaveRouteListener
class SaveRouteListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int whichButton)
    {
        // Se lee la entrada del usuario
        String newLabel = input.getText().toString();
        // An empty name shows a message and nothing is saved.
        if (newLabel.length() == 0) {
            Toast.makeText(owner.activity, owner.getResources().
                    getString(R.string.rutanombre), Toast.LENGTH_SHORT).show();
            return;
        }

        // Se asigna a la ruta el nombre introducido
        Route route = (owner.routes).get(owner.selectedIndex);
        route.setOrigin(newLabel);
        String code;

        // Prefijo según el país
        if (owner.countryCode.equals("es")) {
            code = "[ES]";
        }
        else if (owner.countryCode.equals("fr")) {
            code = "[FR]";
        }
        else if (owner.countryCode.equals("it")) {
            code = "[IT]";
        }
        else {
            code = "";
        }
        // No id marks the route as saved, so later polyline clicks ignore it.
        route.setId(null);

        // Grabación de la ruta completa
        owner.routeDatabase.saveRoute(route, code);
        // Setting this stops confirmExit from warning before leaving.
        owner.routeSaved = true;

        // Toast
        Toast.makeText(owner.activity, owner.getResources().getString(R.string.rutacreada), Toast.LENGTH_LONG).show();
        dialog.cancel();
    }

    SaveRouteListener(CrearRutaActivity parent, EditText entrada)
    {
        owner = parent;
        input = entrada;
    }

    private final CrearRutaActivity owner;
    final EditText input;
}
