/*
 * Holds a plain header bean whose title and index are exposed only through getters, with no
 * setters.
 */
package com.cyrofen.cams.ViewModel;

public class ZonePagerViewModel {

    public static class HeadersBean {
        private String title;
        private int index;

        public String getTitle() {
            return title;
        }

        public int getIndex() {
            return index;
        }
    }
}
