package com.ralnevio.onecityapp.bbs.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture pick in progress, shared between the album screens and the publish screen.
 */
public class Bimp {

	/** Paths picked in the album screens; the publish screen reads them after RESULT_OK. */
	public static List<String> selpic = new ArrayList<String>();

	/** Paths of pictures already on the publish screen. */
	public static List<String> drr = new ArrayList<String>();
}
