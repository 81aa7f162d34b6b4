/*
 * Data holders for an article detail screen. ArticleDetailBean carries the article body, counters,
 * like and comment flags, images and share data, and ArticleCommentBean carries a list of comments
 * with their authors. The nested beans have getters only. The outer class has only a setter for
 * the detail bean.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class ArticleDetailViewModel {

    private ArticleDetailBean articleDetailBean;

    public void setArticleDetailBean(ArticleDetailBean articleDetailBean) {
        this.articleDetailBean = articleDetailBean;
    }

    public static class ArticleDetailBean {
        private String title;
        private String contents;
        private String author;
        private int hits;
        /**
         * Kept as the raw number from the data. No unit conversion happens here.
         */
        private long created;
        private List<ImagesBean> images;
        private boolean isLike;
        /**
         * likeCount and commentCount are stored apart from any list, and nothing here keeps them
         * in step.
         */
        private int likeCount;
        private int commentCount;
        private boolean isOpenComment;
        /**
         * Share data for this article. Its thumbnail is a URL, unlike the byte array in
         * Constants.WxShareModel.
         */
        private ShareBean share;

        public String getTitle() {
            return title;
        }

        public String getContents() {
            return contents;
        }

        public String getAuthor() {
            return author;
        }

        public int getHits() {
            return hits;
        }

        public long getCreated() {
            return created;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public boolean isLike() {
            return isLike;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        /**
         * The getter for isOpenComment is named isIsOpenComment, so callers must use that name.
         */
        public boolean isIsOpenComment() {
            return isOpenComment;
        }

        public ShareBean getShare() {
            return share;
        }

        /**
         * One image of the article: its source, alt text and a tag string, all as given.
         */
        public static class ImagesBean {
            private String src;
            private String alt;
            private String tag;

            public String getSrc() {
                return src;
            }

            public String getAlt() {
                return alt;
            }

            public String getTag() {
                return tag;
            }
        }

        public static class ShareBean {
            private String url;
            private String title;
            private String content;
            private String thumbUrl;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getThumbUrl() {
                return thumbUrl;
            }
        }
    }

    /**
     * Comments sit under query, and each entry nests its author as a UserBean.
     */
    public static class ArticleCommentBean {
        private List<QueryBean> query;

        public List<QueryBean> getQuery() {
            return query;
        }

        public static class QueryBean {
            private UserBean user;
            private long created;
            private String message;

            public UserBean getUser() {
                return user;
            }

            public long getCreated() {
                return created;
            }

            public String getMessage() {
                return message;
            }

            /**
             * Author data shown with a comment: nickname, an info string and an avatar URL.
             */
            public static class UserBean {
                private String nickname;
                private String userInfo;
                private String faceUrl;

                public String getNickname() {
                    return nickname;
                }

                public String getUserInfo() {
                    return userInfo;
                }

                public String getFaceUrl() {
                    return faceUrl;
                }
            }
        }
    }
}
