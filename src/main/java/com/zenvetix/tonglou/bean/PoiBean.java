package com.zenvetix.tonglou.bean;

/**
 * A point of interest of a search result; the code reads none of its fields.
 */
public class PoiBean {
}
