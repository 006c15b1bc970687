/*
 * Drives the map binder plumbing in both directions within one process. Each listener stub is fed
 * a hand-built Parcel with the interface token, an argument and a code, as the remote map would
 * send it. The test then checks what the listener received in got and what the stub wrote back.
 * The other way round, each proxy calls a Remote binder that enforces the token, reads the
 * arguments registered for each code and records code, flags and values. Tests compare those
 * records, and any canned answer the proxy reads, with what the calls passed.
 */
package gms.maps.internal;

import static org.junit.Assert.*;

import android.os.*;

import com.google.android.gms.maps.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.function.Function;

import app.collect.MarkerDelegate;
import app.collect.PolylineDelegate;
import wrapper.IObjectWrapper;

/** The listener stubs as the remote map calls them, and the proxies as a remote side reads them. */
@RunWith(RobolectricTestRunner.class)
public class BinderPlumbingTest {
    private static final String PKG = "com.google.android.gms.maps.internal.";
    /**
     * Every listener call appends its argument here, so an empty list proves that no listener ran.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * The value the marker listener returns, so one test can check both answers.
     */
    private boolean handled;
    private final IObjectWrapper.Stub contents = new IObjectWrapper.Stub() {};
    private final IObjectWrapper.Stub window = new IObjectWrapper.Stub() {};
    private final OnMapClickListenerStub mapClick = new OnMapClickListenerStub() {
        public void onMapClick(LatLng latLng) { got.add(latLng); } };
    private final OnMarkerClickListenerStub markerClick = new OnMarkerClickListenerStub() {
        public boolean onMarkerClick(MarkerDelegate m) { got.add(m.asBinder()); return handled; } };
    private final OnPolylineClickListenerStub polylineClick = new OnPolylineClickListenerStub() {
        public void onPolylineClick(PolylineDelegate p) { got.add(p.asBinder()); } };
    private final OnMapReadyCallbackStub mapReady = new OnMapReadyCallbackStub() {
        public void onMapReady(GoogleMapDelegate map) { got.add(map); } };
    private final InfoWindowAdapterStub infoWindow = new InfoWindowAdapterStub() {
        public IObjectWrapper getInfoWindow(MarkerDelegate m) { got.add(m.asBinder()); return window; }
        public IObjectWrapper getInfoContents(MarkerDelegate m) { got.add(m.asBinder()); return contents; } };

    private static Parcel data(Binder stub) {
        Parcel data = Parcel.obtain();
        // Every stub enforces this token, so each hand-built request starts with the stub's own
        // descriptor.
        data.writeInterfaceToken(stub.getInterfaceDescriptor());
        return data;
    }

    private static Parcel send(Binder stub, int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        assertTrue(stub.transact(code, data, reply, 0));
        // readException throws if the stub wrote an exception header and otherwise leaves the
        // reply positioned at the answer.
        reply.readException();
        return reply;
    }

    private static Parcel sendBinder(Binder stub, int code, IBinder binder) throws Exception {
        Parcel data = data(stub);
        data.writeStrongBinder(binder);
        return send(stub, code, data);
    }

    @Test
    public void mapClickHandsTheListenerItsLatLng() throws Exception {
        Parcel data = data(mapClick);
        LatLng madrid = new LatLng(40.4, -3.7);
        // A Parcelable argument is preceded by the int 1, which marks it as present; the int 0
        // would mean null.
        data.writeInt(1);
        madrid.writeToParcel(data, 0);
        send(mapClick, 1, data);
        assertEquals(List.of(madrid), got);
    }

    @Test
    public void markerClickAnswersTheListenersBooleanAsOneOrZero() throws Exception {
        IBinder marker = new Binder();
        handled = true;
        // The boolean the listener returned comes back as one int, 1 for true and 0 for false.
        assertEquals(1, sendBinder(markerClick, 1, marker).readInt());
        handled = false;
        assertEquals(0, sendBinder(markerClick, 1, marker).readInt());
        assertEquals(List.of(marker, marker), got);
    }

    @Test
    public void polylineClickHandsTheListenerThePolyline() throws Exception {
        IBinder polyline = new Binder();
        // The polyline listener returns nothing, so the reply holds only the exception header that
        // send has already read.
        assertEquals(0, sendBinder(polylineClick, 1, polyline).dataAvail());
        assertEquals(List.of(polyline), got);
    }

    @Test
    public void mapReadyGivesTheLocalDelegateAProxyOrNull() throws Exception {
        Binder local = new Binder();
        GoogleMapDelegate delegate = local(GoogleMapDelegate.class, local);
        // With the interface attached, the stub finds the local object and hands the listener that
        // very delegate. A plain Binder gets wrapped in a proxy, and null stays null.
        local.attachInterface(delegate, PKG + "IGoogleMapDelegate");
        IBinder remote = new Binder();
        sendBinder(mapReady, 1, local);
        sendBinder(mapReady, 1, remote);
        sendBinder(mapReady, 1, null);
        assertSame(delegate, got.get(0));
        assertSame(remote, ((GoogleMapDelegateProxy) got.get(1)).asBinder());
        assertNull(got.get(2));
    }

    @Test
    public void infoWindowCodeOneAsksForContentsAndTwoForTheWindow() throws Exception {
        IBinder marker = new Binder();
        // Code 1 asks for the contents and code 2 for the window. Within one process
        // readStrongBinder answers the same Binder objects, which assertSame relies on.
        assertSame(contents, sendBinder(infoWindow, 1, marker).readStrongBinder());
        assertSame(window, sendBinder(infoWindow, 2, marker).readStrongBinder());
        assertEquals(List.of(marker, marker), got);
    }

    @Test
    public void unknownCodesAnswerFalseAndTrailingDataIsRefusedBeforeTheListener() throws Exception {
        for (Binder stub : List.of(mapClick, markerClick, polylineClick, mapReady, infoWindow)) {
            // Code 3 is unknown to every stub, so transact answers false without reading the data.
            assertFalse(stub.transact(3, data(stub), Parcel.obtain(), 0));
            Parcel data = data(stub);
            // A valid argument, a null LatLng or a binder, followed by an extra int: the stub must
            // reject the leftover data before it calls the listener.
            if (stub == mapClick) data.writeInt(0); else data.writeStrongBinder(new Binder());
            data.writeInt(7);
            assertThrows(BadParcelableException.class, () -> send(stub, 1, data));
        }
        assertEquals(List.of(), got);
    }

    /** A remote end: checks the token, reads the arguments of each code and records code, flags and them. */
    private static final class Remote extends Binder {
        final List<Object> calls = new ArrayList<>();
        final Map<Integer, Function<Parcel, Object>> args = new HashMap<>();
        final Map<Integer, Object> answers = new HashMap<>();

        Remote(String name) {
            // Naming the binder with the same package prefix as the real interfaces is what lets
            // the proxies' tokens pass enforceInterface below.
            super(PKG + name);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(getInterfaceDescriptor());
            // A code with no registered reader reads nothing and records null, as for clear and
            // getUiSettings.
            Object read = args.getOrDefault(code, p -> null).apply(data);
            // Any byte left unread means that the proxy wrote more than the reader expects, so the
            // call fails here.
            assertEquals(0, data.dataAvail());
            calls.add(Arrays.asList(code, flags, read));
            // reply can be null for a one-way call, and then no answer is written.
            if (reply != null) {
                reply.writeNoException();
                Object answer = answers.get(code);
                // An Integer answer is written as an int, and any other non-null answer must be an
                // IBinder.
                if (answer instanceof Integer) {
                    reply.writeInt((Integer) answer);
                } else if (answer != null) {
                    reply.writeStrongBinder((IBinder) answer);
                }
            }
            return true;
        }
    }

    private static <T extends Parcelable> T read(Parcel p, Parcelable.Creator<T> creator) {
        // Checks the present flag of 1 that precedes a Parcelable before reading it.
        assertEquals(1, p.readInt());
        return creator.createFromParcel(p);
    }

    @SuppressWarnings("unchecked")
    private static <T> T local(Class<T> type, IBinder binder) {
        // A dynamic proxy that answers asBinder with the given binder and null for every other
        // method, which is all the code under test reads from it.
        return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> m.getName().equals("asBinder") ? binder : null);
    }

    @Test
    public void cameraUpdateFactoryProxySendsCodesNineAndTenAndReadsTheWrapper() throws Exception {
        Remote remote = new Remote("ICameraUpdateFactoryDelegate");
        remote.args.put(9, p -> List.of(read(p, LatLng.CREATOR), p.readFloat()));
        // Only the bounds' northeast corner and the padding are recorded, which is enough to tell
        // the bounds apart from the single LatLng of code 9.
        remote.args.put(10, p -> List.of(read(p, LatLngBounds.CREATOR).northeast, p.readInt()));
        remote.answers.putAll(Map.of(9, window, 10, contents));
        CameraUpdateFactoryDelegateProxy proxy = new CameraUpdateFactoryDelegateProxy(remote);
        LatLng sw = new LatLng(40.3, -3.8), ne = new LatLng(40.5, -3.6);
        assertSame(window, proxy.newLatLngZoom(sw, 12f));
        assertSame(contents, proxy.newLatLngBounds(new LatLngBounds(sw, ne), 30));
        // Flags 0 show that both calls wait for a reply, unlike the one-way settings calls below.
        assertEquals(List.of(List.of(9, 0, List.of(sw, 12f)), List.of(10, 0, List.of(ne, 30))), remote.calls);
    }

    @Test
    public void uiSettingsProxySendsOneWayCodesOneTwoFourFive() throws Exception {
        Remote remote = new Remote("IUiSettingsDelegate");
        for (int code : new int[] {1, 2, 4, 5}) remote.args.put(code, Parcel::readInt);
        UiSettingsDelegateProxy proxy = new UiSettingsDelegateProxy(remote);
        proxy.setCompassEnabled(true);
        proxy.setMyLocationButtonEnabled(false);
        proxy.setZoomControlsEnabled(true);
        proxy.setScrollGesturesEnabled(false);
        int one = IBinder.FLAG_ONEWAY;
        // Each setter is sent one-way, with its boolean as the int 1 or 0; codes 3 and 6 are not
        // used here.
        assertEquals(List.of(List.of(1, one, 1), List.of(2, one, 0), List.of(4, one, 1), List.of(5, one, 0)), remote.calls);
    }

    @Test
    public void googleMapProxySendsEachCallAndReadsItsAnswer() throws Exception {
        Remote remote = new Remote("IGoogleMapDelegate");
        IBinder marker = new Binder(), polyline = new Binder(), uiSettings = new Binder(), source = new Binder();
        remote.args.put(1, Parcel::readInt);
        remote.args.put(2, p -> read(p, MarkerOptions.CREATOR).getTitle());
        remote.args.put(4, p -> read(p, MapStyleOptions.CREATOR).getJson());
        remote.args.put(6, p -> read(p, PolylineOptions.CREATOR).getColor());
        for (int code : new int[] {5, 7, 9, 10, 11, 12}) remote.args.put(code, Parcel::readStrongBinder);
        // Code 4 is answered with the int 1, which setMapStyle reads as true. The other answers
        // are binders that the proxy wraps and asBinder returns unchanged.
        remote.answers.putAll(Map.of(2, marker, 4, 1, 6, polyline, 8, uiSettings));
        GoogleMapDelegateProxy map = new GoogleMapDelegateProxy(remote);
        Binder camera = new Binder();
        map.setMapType(4);
        assertSame(marker, map.addMarker(new MarkerOptions().title("Repsol")).asBinder());
        map.clear();
        assertTrue(map.setMapStyle(new MapStyleOptions("[]")));
        map.setOnMarkerClickListener(markerClick);
        assertSame(polyline, map.addPolyline(new PolylineOptions().color(0xFF0000FF)).asBinder());
        map.setOnPolylineClickListener(polylineClick);
        assertSame(uiSettings, ((UiSettingsDelegateProxy) map.getUiSettings()).asBinder());
        // The proxy sends whatever asBinder answers, so the remote reads camera.
        map.setOnCameraChangeListener(local(CameraChangeCallback.class, camera));
        map.setOnMapClickListener(mapClick);
        map.setInfoWindowAdapter(infoWindow);
        // source has no attached interface, so asInterface wraps it in a proxy, and its binder is
        // what the remote reads.
        map.setLocationSource(IObjectWrapper.Stub.asInterface(source));
        Object[] expected = {4, "Repsol", null, "[]", markerClick, 0xFF0000FF, polylineClick, null, camera, mapClick,
                infoWindow, source};
        for (int i = 0; i < expected.length; i++) {
            // Calls were made in code order, so entry i is code i + 1. clear and getUiSettings
            // send no arguments and record null.
            assertEquals(Arrays.asList(i + 1, 0, expected[i]), remote.calls.get(i));
        }
        assertEquals(12, remote.calls.size());
    }
}
