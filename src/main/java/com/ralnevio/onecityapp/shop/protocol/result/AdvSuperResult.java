/*
 * Converts an AdvResult into two lists of AdvSuper copies, one for each ad list.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 由于Bitmap无法序列化, 该广告结果集用于序列化
 */
@SuppressWarnings("serial")
public class AdvSuperResult implements Serializable{
	public List<AdvSuper> list;
	public List<AdvSuper> smallAd;

	public void advToSuper(AdvResult result) {
		list = new ArrayList<AdvSuper>();
		smallAd = new ArrayList<AdvSuper>();
		// A null source list yields an empty list here, so both fields are non-null after every
		// call.
		if(result.list != null)
		for (Adv adv : result.list) {
			AdvSuper superA = new AdvSuper();
			superA.advToSuper(adv);
			list.add(superA);
		}
		
		if(result.smallAd != null)
		for (Adv adv : result.smallAd) {
			AdvSuper superA = new AdvSuper();
			superA.advToSuper(adv);
			smallAd.add(superA);
		}
	}
}
