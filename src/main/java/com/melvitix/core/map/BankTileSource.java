/*
 * Online tile source that stores the BankMapActivity which created it. Each tile address is the
 * configured base URL followed by x, y and zoom query parameters.
 */
package com.melvitix.core.map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

class BankTileSource extends OnlineTileSourceBase {

	final BankMapActivity activity;

	BankTileSource(BankMapActivity bankMapActivity, String name,
			ResourceProxy.string resourceId, int zoomMinLevel, int zoomMaxLevel,
			int tileSizePixels, String imgExtension, String... baseUrl) {

		super(name, resourceId, zoomMinLevel, zoomMaxLevel, tileSizePixels, imgExtension, baseUrl);
		activity = bankMapActivity;
	}

	/**
	 * Example: tile x=3, y=5 at zoom 4 gives the base URL plus "&x=3&y=5&z=4". No separator is
	 * inserted before the first '&', so the base URL supplies whatever precedes it.
	 */
	@Override
	public String getTileURLString(MapTile pMapTileIndex) {
		return new StringBuilder(getBaseUrl()).append("&x=")
				.append(pMapTileIndex.getX()).append("&y=")
				.append(pMapTileIndex.getY()).append("&z=")
				.append(pMapTileIndex.getZoomLevel()).toString();
	}
}
