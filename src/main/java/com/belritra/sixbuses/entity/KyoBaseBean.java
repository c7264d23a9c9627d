package com.belritra.sixbuses.entity;

/**
 * Common root of the parse-result beans.
 */
public class KyoBaseBean {
}
