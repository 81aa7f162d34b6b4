/*
 * Data for the places page: PlaceBean holds the town headers and the places, and each place
 * carries the townId of its town. A place belongs to the header with an equal townId. The lists
 * are not grouped or sorted here.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class PlacesViewModel {

    private PlaceBean placeBean;

    public PlaceBean getPlaceBean() {
        return placeBean;
    }

    public void setPlaceBean(PlaceBean placeBean) {
        this.placeBean = placeBean;
    }

    public static class PlaceBean {
        /* 镇 */
        private List<HeadersBean> headers;
        /* 礼堂 */
        private List<QueryBean> query;

        public List<HeadersBean> getHeaders() {
            return headers;
        }

        public List<QueryBean> getQuery() {
            return query;
        }

        public static class HeadersBean {
            private String title;
            private int townId;
            /**
             * Has a getter but no setter, unlike title and townId.
             */
            private int index;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getTownId() {
                return townId;
            }

            public void setTownId(int townId) {
                this.townId = townId;
            }

            public int getIndex() {
                return index;
            }
        }

        public static class QueryBean {
            private String id;
            private String name;
            /**
             * Links this place to the HeadersBean with the same townId.
             */
            private int townId;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getTownId() {
                return townId;
            }
        }
    }
}
