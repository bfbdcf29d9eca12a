/*
 * Tile source that TileSourceSpinnerListener installs for spinner position 0. Each tile address is
 * the base URL given to the constructor, with x, y and zoom appended as query parameters.
 */
package com.melvitix.core.map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

class RoadTileSource extends OnlineTileSourceBase {

	final TileSourceSpinnerListener selector;

	RoadTileSource(TileSourceSpinnerListener listener,
			String name, ResourceProxy.string resourceId, int zoomMinLevel,
			int zoomMaxLevel, int tileSizePixels, String imgExtension,
			String... baseUrl) {
		super(name, resourceId, zoomMinLevel, zoomMaxLevel, tileSizePixels,
				imgExtension, baseUrl);
		selector = listener;
	}

	/**
	 * Example: tile x=12, y=6 at zoom 4 gives the base URL + "&x=12&y=6&z=4". The parameters are
	 * joined with '&' straight after the base URL.
	 */
	@Override
	public String getTileURLString(MapTile pMapTileIndex) {
		return new StringBuilder(getBaseUrl()).append("&x=")
				.append(pMapTileIndex.getX()).append("&y=")
				.append(pMapTileIndex.getY()).append("&z=")
				.append(pMapTileIndex.getZoomLevel()).toString();
	}
}
