/*
 * Serializable base for results that the subclass fills from a string in parseData.
 */
package com.ralnevio.onecityapp.core.protocol;

import java.io.Serializable;

public abstract class SoapResult implements Serializable {
	public abstract void parseData(String s) throws Exception;

}
