package com.belritra.sixbuses.entity;

/**
 * The browser's last parse reply for the open page. The browsers only clear it.
 */
public class OriginParseData extends KyoBaseBean {
}
