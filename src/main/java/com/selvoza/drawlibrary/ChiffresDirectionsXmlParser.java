/*
 * Reads the asset chiffres_directions.xml with XStream into a Nombres object graph and caches it
 * in a static parser, so later calls return the same Nombres. The constructor maps element names
 * to classes, reads x, y, broshsize and num as attributes, and declares implicit collections so
 * repeated child elements fill the list fields directly without a wrapper element.
 */
package com.selvoza.drawlibrary;

import android.content.Context;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;

public class ChiffresDirectionsXmlParser {

	private static ChiffresDirectionsXmlParser sParser = null;

	private Nombres mNombres;

	/**
	 * Lazy and unsynchronised, so it is parsed only on the first call. The stream is closed in
	 * finally, whether parsing succeeds or throws.
	 */
	public static Nombres getChiffres(Context context) {
		if (sParser == null) {
			InputStream is = null;
			try {
				is = context.getAssets().open("chiffres_directions.xml");
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				sParser = new ChiffresDirectionsXmlParser(is);
			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sParser.mNombres;
	}
	
	
	/**
	 * Points elements go into Points.mPointItems, segments into Chemin.mPointsItems and nombre
	 * elements into Nombres.mNombreItems.
	 */
	public ChiffresDirectionsXmlParser(InputStream is) {
		XStream xstream = new XStream();
		xstream.alias("point", Point.class);
		xstream.useAttributeFor(Point.class, "x");
		xstream.useAttributeFor(Point.class, "y");
		xstream.useAttributeFor(Point.class, "broshsize");
		xstream.alias("segment", Points.class);
		xstream.addImplicitCollection(Points.class, "mPointItems");
		xstream.alias("chemin", Chemin.class);
		xstream.addImplicitCollection(Chemin.class, "mPointsItems");
		
		xstream.alias("nombre", Nombre.class);
		xstream.useAttributeFor(Nombre.class, "num");
		xstream.alias("nombres", Nombres.class);
		xstream.addImplicitCollection(Nombres.class, "mNombreItems");
		
		mNombres = (Nombres) xstream.fromXML(is);
	}
}
