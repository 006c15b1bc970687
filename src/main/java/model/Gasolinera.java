package model;

import com.google.gson.annotations.SerializedName;

/**
 * One station of the ministry's price list for a province and fuel; the price is text as the
 * ministry publishes it (for example "1,549").
 */
public class Gasolinera {

    @SerializedName("IDEESS")
    private String id;
    @SerializedName("R\u00f3tulo")
    private String nombre;
    @SerializedName("Direcci\u00f3n")
    private String direccion;
    @SerializedName("Localidad")
    private String localidad;
    @SerializedName("PrecioProducto")
    private String precio;

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getLocalidad() {
        return localidad;
    }

    public String getPrecio() {
        return precio;
    }
}
