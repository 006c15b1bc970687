/*
 * Gson model for the {"ListaEESS":[...]} text that FranceStationsDownloader builds; each Station
 * maps the JSON keys id, marque and nom to id, brand and name. The fields are filled by Gson
 * reflection, so there are no setters.
 */
package app.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modelo usado para el parseo del JSON de estaciones de servicio en Francia
 * 
 */
public class StationList {

  @SerializedName("ListaEESS")
  private List<StationList.Station> stations;

  
  public List<StationList.Station> getStations() {
      return stations;
    }
    
  public class Station {

      @SerializedName("id")
      @Expose
      private String id;
      @SerializedName("marque")
      @Expose
      private String brand;
      @SerializedName("nom")
      @Expose
      private String name;

      public String getId() {
          return id;
      }

      public String getBrand() {
          return brand;
      }

      public String getName() {
          return name;
      }
  }
}
