/*
 * Data for a place's own page: its name, logo URL and ranking, plus a ValuesBean of counters on
 * assessments, orders and articles. Every field is read through a getter only, and an unset field
 * reads as zero or null.
 */
package com.cyrofen.cams.ViewModel;

public class MyPlaceViewModel {

    public static class PlaceInfoBean {
        private String name;
        private String logoUrl;
        /**
         * An int, so an unset ranking reads as 0.
         */
        private int ranking;
        private ValuesBean values;

        public String getName() {
            return name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public int getRanking() {
            return ranking;
        }

        public ValuesBean getValues() {
            return values;
        }

        /**
         * Plain counters. None is derived from another here, so, for example, assessPassCount is
         * not checked against assessCount, nor placeOrderNewPostCount against placeOrderCount.
         */
        public static class ValuesBean {
            private int yearAssessScoreCount;
            private int assessCount;
            private int assessPassCount;
            private int placeOrderCount;
            private int placeOrderNewPostCount;
            private int articleCount;
            private int articleLikeCount;
            private int articleCommentCount;

            public int getYearAssessScoreCount() {
                return yearAssessScoreCount;
            }

            public int getAssessCount() {
                return assessCount;
            }

            public int getAssessPassCount() {
                return assessPassCount;
            }

            public int getPlaceOrderCount() {
                return placeOrderCount;
            }

            public int getPlaceOrderNewPostCount() {
                return placeOrderNewPostCount;
            }

            public int getArticleCount() {
                return articleCount;
            }

            public int getArticleLikeCount() {
                return articleLikeCount;
            }

            public int getArticleCommentCount() {
                return articleCommentCount;
            }
        }
    }
}
