/*
 * Home screen data: a list of articles, and a banner list whose entries point to an article, a
 * place or the ranking page. The article bean starts as an empty instance, so getArticleBean
 * returns null only if a caller sets null. The banner stays null until setBannerModel is called.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class HomeViewModel {

    private ArticleBean articleBean = new ArticleBean();
    private BannerBean bannerModel;

    public ArticleBean getArticleBean() {
        return articleBean;
    }

    public void setArticleBean(ArticleBean articleBean) {
        this.articleBean = articleBean;
    }

    public void setBannerModel(BannerBean bannerModel) {
        this.bannerModel = bannerModel;
    }

    /**
     * 首页文章，与资讯列表的文章相同
     */
    public static class ArticleBean extends ArticleListPagerViewModel.ArticleBean {
    }

    public static class BannerBean {
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public static class QueryBean {
            private String imgUrl;
            private String title;
            /* article:<id>、place:<id> 或 ranking */
            private String options;

            public String getImgUrl() {
                return imgUrl;
            }

            public String getTitle() {
                return title;
            }

            /**
             * Returns the raw target string in the forms listed on the field. Parsing it is left
             * to the caller.
             */
            public String getOptions() {
                return options;
            }
        }
    }
}
