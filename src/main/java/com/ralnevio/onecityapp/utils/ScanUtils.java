/*
 * Tells whether a scanned text contains a web address.
 */
package com.ralnevio.onecityapp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanUtils {

	public static boolean isURL(String result){
       Pattern pattern1 = Pattern.compile("http://");
       Pattern pattern2 = Pattern.compile("https://");
       Matcher matcher1 = pattern1.matcher(result);
       Matcher matcher2 = pattern2.matcher(result);
       boolean result1 = matcher1.find();
       boolean result2 = matcher2.find();
       return result1 || result2;

   }
}
