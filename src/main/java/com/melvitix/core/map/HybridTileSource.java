/*
 * Tile source that TileSourceSpinnerListener installs for spinner position 2. Each tile address is
 * the base URL given to the constructor, with x, y and zoom appended as query parameters.
 */
package com.melvitix.core.map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

class HybridTileSource extends OnlineTileSourceBase {

	final TileSourceSpinnerListener selector;

	HybridTileSource(TileSourceSpinnerListener listener,
			String name, ResourceProxy.string resourceId, int zoomMinLevel,
			int zoomMaxLevel, int tileSizePixels, String imgExtension,
			String... baseUrl) {
		super(name, resourceId, zoomMinLevel, zoomMaxLevel, tileSizePixels,
				imgExtension, baseUrl);
		selector = listener;
	}

	/**
	 * Example: tile x=10, y=7 at zoom 5 gives the base URL + "&x=10&y=7&z=5". The parameters are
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
