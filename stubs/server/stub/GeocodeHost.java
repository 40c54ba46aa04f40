/*
 * Stand-in for the reverse-geocoding service (maps.google.com's geocode JSON):
 * it answers the places it holds that lie within a kilometre of the
 * coordinates it is sent, nearest first, in the service's JSON shape.
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeHost implements StubServer.Host {

	public static final String HOST = "maps.google.com";

	/** A place: where it is and its address parts, from the street number to the country. */
	public static class Place {
		final double lat, lon;
		final String streetNumber, route, locality, country, countryCode;

		public Place(double lat, double lon, String streetNumber, String route, String locality, String country,
				String countryCode) {
			this.lat = lat;
			this.lon = lon;
			this.streetNumber = streetNumber;
			this.route = route;
			this.locality = locality;
			this.country = country;
			this.countryCode = countryCode;
		}

		double km(double lat, double lon) {
			double dx = Math.toRadians(lon - this.lon) * Math.cos(Math.toRadians((lat + this.lat) / 2));
			return Math.hypot(dx, Math.toRadians(lat - this.lat)) * 6371;
		}

		String formatted() {
			return streetNumber + " " + route + ", " + locality + ", " + country;
		}
	}

	public final List<Place> places = Collections.synchronizedList(new ArrayList<Place>());

	private static GeocodeHost instance;

	public static synchronized GeocodeHost on(StubServer server) {
		if (instance == null) {
			instance = new GeocodeHost();
			server.addHost(HOST, instance);
		}
		return instance;
	}

	private static JSONObject component(String name, String shortName, String type) throws Exception {
		return new JSONObject().put("long_name", name).put("short_name", shortName).put("types", new JSONArray().put(type));
	}

	@Override
	public StubServer.Response handle(StubServer.Request r) throws Exception {
		// The key parameter is ignored here, while the real geocoding service answers
		// REQUEST_DENIED to a request without a valid key.
		if (!r.path.equals("/maps/api/geocode/json") || r.param("latlng") == null) {
			return StubServer.Response.notFound();
		}
		String[] at = r.param("latlng").split(",");
		double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
		List<Place> near = new ArrayList<Place>();
		synchronized (places) {
			for (Place p : places) {
				if (p.km(lat, lon) <= 1) {
					near.add(p);
				}
			}
		}
		near.sort((a, b) -> Double.compare(a.km(lat, lon), b.km(lat, lon)));
		JSONArray results = new JSONArray();
		for (Place p : near) {
			JSONArray parts = new JSONArray().put(component(p.streetNumber, p.streetNumber, "street_number"))
					.put(component(p.route, p.route, "route")).put(component(p.locality, p.locality, "locality"))
					.put(component(p.country, p.countryCode, "country"));
			results.put(new JSONObject().put("address_components", parts).put("formatted_address", p.formatted())
					.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.lat).put("lng", p.lon))));
		}
		return StubServer.Response.json(new JSONObject().put("results", results)
				.put("status", near.isEmpty() ? "ZERO_RESULTS" : "OK").toString());
	}
}
