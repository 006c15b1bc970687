package app.net;

import json.JsonExposed;
import json.JsonName;

import java.util.List;

/**
 * Modelo usado para el parseo del JSON de estaciones de servicio en Francia
 * 
 */
public class StationList {

  /**
   * Matches the "ListaEESS" wrapper that FranceStationsDownloader builds around the downloaded
   * objects.
   */
  @JsonName("ListaEESS")
  private List<StationList.Station> stations;

  
  public List<StationList.Station> getStations() {
      return stations;
    }
    
  /**
   * Non-static inner class, filled from the keys id, marque and nom.
   */
  public class Station {

      @JsonName("id")
      @JsonExposed
      private String id;
      @JsonName("marque")
      @JsonExposed
      private String brand;
      @JsonName("nom")
      @JsonExposed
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
