/*
 * Part of the backend stand-in: the weather page GET /data/cityinfo/<city id>.html, answered from the
 * city table cityinfo.json shipped beside this file; an unknown city id gets the 404 page.
 */
package backend;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WeatherApi {

	private final JSONObject cities;

	WeatherApi(Backend b) {
		try (InputStream in = WeatherApi.class.getResourceAsStream("cityinfo.json")) {
			cities = new JSONObject(new String(Backend.readAll(in), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		b.route("/data/cityinfo/", r -> {
			String id = r.path.substring("/data/cityinfo/".length()).replace(".html", "");
			JSONObject city = cities.optJSONObject(id);
			return city == null ? null : new JSONObject().put("weatherinfo", city).toString();
		});
	}
}
