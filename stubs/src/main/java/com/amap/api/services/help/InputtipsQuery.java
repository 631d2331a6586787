/*
 * Stand-in for com.amap.api.services.help.InputtipsQuery of the AMap search SDK (not served
 * here): the text typed so far and the city it was typed in.
 */
package com.amap.api.services.help;

public class InputtipsQuery {

    private final String keyword;
    private final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    String getKeyword() {
        return keyword;
    }

    @Override
    public String toString() {
        return "InputtipsQuery[" + keyword + ", city=" + city + "]";
    }
}
