package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The ministry's answer for a province and fuel: the date of the prices and the stations.
 */
public class PriceResult {

    @SerializedName("Fecha")
    private String fecha;
    @SerializedName("ListaEESSPrecio")
    private ArrayList<Gasolinera> gasolineras;

    public String getFecha() {
        return fecha;
    }

    public ArrayList<Gasolinera> getGasolineras() {
        return gasolineras;
    }
}
