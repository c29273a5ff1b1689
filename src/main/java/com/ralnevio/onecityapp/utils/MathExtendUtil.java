package com.ralnevio.onecityapp.utils;

import java.math.BigDecimal;

/**
 * 精确的加减法：经 BigDecimal 计算，0.1 + 0.2 得 0.3 而不是 0.30000000000000004。
 */
public class MathExtendUtil {

	public static double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	public static double subtract(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
