/*
 * Holds one station row as a plain value, filled once through the constructor; after that only the
 * display name and the favourite flag can change. getName picks the display text from three fields
 * in a fixed order. isAvailable reads a missing or non-positive price as a fuel the station does
 * not sell. The favorite and nearby arguments are boxed Booleans unboxed into primitive fields, so
 * passing null for either throws NullPointerException.
 */
package model;

/**
 * One station row as StationDatabase builds it: identity, position, texts, the discounted price
 * for the chosen fuel and the values computed for the lists (ranking, distance, logo).
 */
public class Station {

    private String id;
    private double latitude;
    private double longitude;
    private String address;
    private String schedule;
    private String locality;
    private String brand;
    /**
     * Boxed so that a station without this fuel can carry null instead of a made-up number.
     */
    private Double price;
    private String name;
    private String provinceId;
    private String postalCode;
    private String roadType;
    private String services;
    private String brandName;
    private long updateTime;
    private boolean favorite;
    private boolean nearby;
    private String ranking;
    private double distance;
    private Integer logoResId;
    /**
     * The caller's array is stored as is, so a later change to it by the caller also shows here.
     */
    private Double[] savingsBounds;
    private Double secondaryPrice;

    /**
     * Every argument is stored unchanged; nothing is checked or computed here.
     */
    public Station(String id, double latitude, double longitude, String address, String schedule,
                   String locality, String brand, Double price, String name, String provinceId,
                   String postalCode, String roadType, String services, String brandName, long updateTime,
                   Boolean favorite, Boolean nearby, String ranking, double distance, Integer logoResId,
                   Double[] savingsBounds, Double secondaryPrice) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.schedule = schedule;
        this.locality = locality;
        this.brand = brand;
        this.price = price;
        this.name = name;
        this.provinceId = provinceId;
        this.postalCode = postalCode;
        this.roadType = roadType;
        this.services = services;
        this.brandName = brandName;
        this.updateTime = updateTime;
        // Auto-unboxing happens on this and the next assignment; a null favorite or nearby fails
        // at construction.
        this.favorite = favorite;
        this.nearby = nearby;
        this.ranking = ranking;
        this.distance = distance;
        this.logoResId = logoResId;
        this.savingsBounds = savingsBounds;
        this.secondaryPrice = secondaryPrice;
    }

    public String getStationId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getLocality() {
        return locality;
    }

    public String getBrand() {
        return brand;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * The user's own name when set, else the station name (fr/it), else the brand.
     */
    public String getName() {
        // An empty string counts as unset, like null: name "" with brandName "Total" gives
        // "Total"; when both are empty or null, brand is returned, and it may itself be null.
        if (name != null && name.length() > 0) {
            return name;
        }
        if (brandName != null && brandName.length() > 0) {
            return brandName;
        }
        return brand;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getServices() {
        return services;
    }

    /**
     * Epoch seconds.
     */
    public Long getUpdateTime() {
        // The primitive field is boxed into a Long on each call.
        return updateTime;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * True for the ranked stations inside the search box.
     */
    public boolean isNearby() {
        return nearby;
    }

    public String getRanking() {
        return ranking;
    }

    /**
     * Kilometres, 0.0 without a user position.
     */
    public double getDistance() {
        return distance;
    }

    public Integer getLogoResId() {
        return logoResId;
    }

    /**
     * Cheapest and dearest price in the search box.
     */
    public Double[] getSavingsBounds() {
        return savingsBounds;
    }

    public Double getSecondaryPrice() {
        return secondaryPrice;
    }

    public boolean isAvailable() {
        // The null test comes first because comparing a null Double with 0 would throw; a price of
        // exactly 0.0 also counts as unavailable.
        return price != null && price > 0;
    }
}
