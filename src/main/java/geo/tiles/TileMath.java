package geo.tiles;

import android.graphics.Point;

import org.osmdroid.util.GeoPoint;

public final class TileMath {

	/** the length in pixels of one side of square tiles */
	protected static int tileSize = 256;

	private static double clamp(final double x, final double min, final double max){
		return Math.min(Math.max(x, min), max);
	}

	/**
	 * estimates ground resolution given latitude and zoom level
	 * 
	 * @param latitude
	 * @return meters per pixel
	 */
	public static double groundResolution(final double latitude, final int zoomLevel){
		// The clamp keeps latitude inside the square Web Mercator range; 6378137 m is the WGS84
		// equatorial radius. At the equator, zoom 0 and 256-pixel tiles this gives about 156543 m
		// per pixel.
		return Math.cos(clamp(latitude, -85.05112878, 85.05112878) * Math.PI / 180.0) * 2.0 * Math.PI
				* 6378137.0 / mapSize(zoomLevel);
	}

	/**
	 * @return the tileSize
	 */
	public static int getTileSize(){
		return tileSize;
	}

	public static Point latLonToPixel(final double latitude, final double longtitude, final int zoomLevel, Point res){
		if (res == null) {
			res = new Point();
		}

		final double lat = clamp(latitude, -85.05112878, 85.05112878);
		final double lon = clamp(longtitude, -180.0, 180.0);

		final double x = (lon + 180) / 360;
		final double sinLatitude = Math.sin(lat * Math.PI / 180);
		// y runs from 0 at the north edge through 0.5 at the equator to 1 at the south edge.
		final double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

		final int mapSize = mapSize(zoomLevel);

		// Adding 0.5 rounds to the nearest pixel, and the clamp puts longitude 180 on the last
		// pixel rather than one past the map.
		res.x = (int) clamp(x * mapSize + 0.5, 0, mapSize - 1);
		res.y = (int) clamp(y * mapSize + 0.5, 0, mapSize - 1);

		return res;
	}

	public static Point pixelToTile(final int pixelX, final int pixelY, Point res){
		if (res == null) {
			res = new Point();
		}
		// Integer division floors only non-negative pixels; negative ones round toward zero.
		res.x = pixelX / tileSize;
		res.y = pixelY / tileSize;
		return res;
	}

	/**
	 * @param pixelX
	 * @param pixelY
	 * @param zoomLevel
	 * @param res
	 * @return Geo-coordinates, if none given is created
	 */
	public static GeoPoint tileToGeoPoint(final int pixelX, final int pixelY, final int zoomLevel, GeoPoint res){
		if (res == null) {
			res = new GeoPoint(0, 0);
		}
		final double mapSize = mapSize(zoomLevel);
		final double x = (clamp(pixelX, 0, mapSize - 1) / mapSize) - 0.5;
		final double y = 0.5 - (clamp(pixelY, 0, mapSize - 1) / mapSize);

		final double latitude = 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
		final double longitude = 360 * x;

		// Degrees become microdegrees, truncated toward zero.
		res.setLatitudeE6((int) (latitude * 1E6));
		res.setLongitudeE6((int) (longitude * 1E6));
		return res;
	}

	/**
	 * @param pixelSize
	 *            the tileSize to set
	 */
	public static void setTileSize(final int pixelSize){
		tileSize = pixelSize;
	}

	/**
	 * Returns the width of the square at the level of detail in pixel.
	 * 
	 * @return int
	 */
	public static int mapSize(final int zoomLevel){
		// Each zoom level doubles the size, 256 then 512. With 256-pixel tiles the int stays
		// positive only up to zoom 22.
		return tileSize << zoomLevel;
	}

	public static Point tileToPixel(final int tx, final int ty, Point res){
		if (res == null) {
			res = new Point();
		}
		res.x = tileSize * tx;
		res.y = tileSize * ty;
		return res;
	}

}
