/*
 * Data holders for article lists. ArticleBean is one page of articles with a total count, and
 * ArticleChannelBean lists the tabs of the list pager, each with a title, column id and feature
 * string. HomeViewModel.ArticleBean extends ArticleBean, so the home feed shares these fields.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class ArticleListPagerViewModel {

    public static class ArticleBean {
        private List<QueryBean> query;
        /**
         * Kept apart from query, so its value need not equal query.size().
         */
        private int totalCount;

        public List<QueryBean> getQuery() {
            return query;
        }

        public void setQuery(List<QueryBean> query) {
            // The only setter in these beans, so a caller can replace the loaded list while
            // totalCount stays as it was.
            this.query = query;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public static class QueryBean {
            private String id;
            private String title;
            private String extract;
            private String catName;
            private long created;
            private String coverUrl;
            /* 1 纯文本，2 图文 */
            private int viewType;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getExtract() {
                return extract;
            }

            public String getCatName() {
                return catName;
            }

            public long getCreated() {
                return created;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public int getViewType() {
                return viewType;
            }
        }
    }

    /**
     * One entry per pager tab. colId and feature are kept as strings, as given.
     */
    public static class ArticleChannelBean {
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public static class QueryBean {
            private String tabTitle;
            private String colId;
            private String feature;

            public String getTabTitle() {
                return tabTitle;
            }

            public String getColId() {
                return colId;
            }

            public String getFeature() {
                return feature;
            }
        }
    }
}
