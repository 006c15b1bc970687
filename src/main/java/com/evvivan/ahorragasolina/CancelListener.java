/*
 * Cancels the dialog when its button is pressed; the stored owner activity plays no part in
 * onClick.
 */
package com.evvivan.ahorragasolina;

import android.content.DialogInterface;

// Cancelar
class CancelListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    CancelListener(CrearRutaActivity owner) {
        this.owner = owner;
    }
    private final CrearRutaActivity owner;
}
