package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A route, either calculated by the routing service or stored in the rutas table. Its name is
 * kept as the origin (saved as "[ES] name"). Points are "lon,lat" texts.
 */
public class Route {

    private Integer id;
    private String origin;
    private String destination;
    private Integer distance;
    private String duration;
    private String time;
    private List<String[]> points = new ArrayList<>();

    public Route() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Metres.
     */
    public Integer getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Seconds, as text.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The stored time text, e.g. "1 h 30 min".
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String[]> getPoints() {
        return points;
    }

    public void setPoints(List<String[]> points) {
        this.points = points;
    }
}
