package model;

/**
 * One day of the price history: a date label and the gasoline and diesel prices as text.
 */
public class PriceRecord {

    private String label;
    private String precioGasolina;
    private String precioDiesel;

    public PriceRecord(String label, String precioGasolina, String precioDiesel) {
        this.label = label;
        this.precioGasolina = precioGasolina;
        this.precioDiesel = precioDiesel;
    }

    public String getLabel() {
        return label;
    }

    public String getPrecioGasolina() {
        return precioGasolina;
    }

    public String getPrecioDiesel() {
        return precioDiesel;
    }
}
