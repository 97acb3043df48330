package com.norrobex.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/** The query-string rules that the protocol hrefs rest on (page hrefs read and rewritten by every screen). */
public class UrlParamsTest {
    private static final String URL = "http://h/book60/auto?funid=4009&bookid=3&p=2";

    @Test
    public void appendReplacesAnExistingKeyAndStartsAQuery() {
        assertEquals("http://h/book60/auto?funid=4009&bookid=7&p=2", UrlParams.appendParam(URL, "bookid", 7));
        assertEquals("http://h/b?a=1", UrlParams.appendParam("http://h/b", "a", 1));
    }

    @Test
    public void readsValuesWithDefaultsForMissingKeys() {
        assertEquals(4009, UrlParams.getIntParam(URL, "funid"));
        assertEquals(0, UrlParams.getIntParam(URL, "none"));
        assertEquals(-1, UrlParams.getIntWithDefault(URL, "none", -1));
        assertEquals("http://a.b/c", UrlParams.getDecodedString("x?outx=http%3A%2F%2Fa.b%2Fc", "outx"));
    }

    @Test
    public void removesAKeyWithItsSeparatorAndListsNames() {
        assertEquals("http://h/book60/auto?funid=4009&bookid=3", UrlParams.removeParam(URL, "p"));
        assertEquals(Arrays.asList("funid", "bookid", "p"), UrlParams.parseParamNames(URL));
    }
}
