package model;

/**
 * A user discount for a brand: a percentage ("P") or cents per litre ("C").
 */
public class Discount {

    private String brand;
    private int value;
    private String type;

    public Discount(String brand, int value, String type) {
        this.brand = brand;
        this.value = value;
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public int getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
