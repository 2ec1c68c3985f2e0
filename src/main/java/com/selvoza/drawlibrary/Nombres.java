package com.selvoza.drawlibrary;

import java.util.List;

/**
 * The nombre elements of chiffres_directions.xml, in file order.
 */
public class Nombres {

	List<Nombre> mNombreItems;

	public List<Nombre> getNombreItems() {
		return mNombreItems;
	}
}
