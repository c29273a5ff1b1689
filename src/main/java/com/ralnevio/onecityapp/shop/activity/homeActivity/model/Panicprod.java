package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

/**
 * 抢购产品实体类
 *
 */
public class Panicprod {
}
