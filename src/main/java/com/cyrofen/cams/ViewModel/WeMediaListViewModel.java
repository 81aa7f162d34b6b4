/*
 * Data for a feed of user posts loaded page by page. MediaListBean holds one page of posts, a
 * cursor for the next page and the page size. Each post carries its author, text, image URLs,
 * time, the viewer's like flag with a like count and likers, and comments with a count. Setters on
 * the like flag and the counts allow a loaded post to be changed in place.
 */
package com.cyrofen.cams.ViewModel;

import java.util.List;

public class WeMediaListViewModel {

    public static class MediaListBean {
        private List<QueryBean> query;
        /* 下一页的游标 */
        private long before;
        private int pageSize;

        public List<QueryBean> getQuery() {
            return query;
        }

        public long getBefore() {
            return before;
        }

        public int getPageSize() {
            return pageSize;
        }

        public static class QueryBean {
            private String id;
            private String userId;
            private String userFace;
            private String nickName;
            private String content;
            /**
             * Image URLs as plain strings, unlike the article beans, which wrap each image in an
             * object.
             */
            private List<String> images;
            private long created;
            /**
             * Whether the current viewer liked this post. setMyLike does not touch likeCount, so a
             * toggle must update both.
             */
            private boolean myLike;
            private int likeCount;
            /**
             * The likers shown on the post. likeCount is stored separately and need not equal this
             * list's size.
             */
            private List<LikeQueryBean> likeQuery;
            /**
             * The comments carried with the post. cmtCount is stored apart from this list's size.
             */
            private List<CmtQueryBean> cmtQuery;
            private int cmtCount;

            public String getId() {
                return id;
            }

            public String getUserId() {
                return userId;
            }

            public String getUserFace() {
                return userFace;
            }

            public String getNickName() {
                return nickName;
            }

            public String getContent() {
                return content;
            }

            public List<String> getImages() {
                return images;
            }

            public long getCreated() {
                return created;
            }

            public boolean isMyLike() {
                return myLike;
            }

            /**
             * Changes only the flag. For example, liking a post at 4 likes means setMyLike(true)
             * and setLikeCount(5) as two calls.
             */
            public void setMyLike(boolean myLike) {
                this.myLike = myLike;
            }

            public int getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
            }

            public List<LikeQueryBean> getLikeQuery() {
                return likeQuery;
            }

            public List<CmtQueryBean> getCmtQuery() {
                return cmtQuery;
            }

            public int getCmtCount() {
                return cmtCount;
            }

            /**
             * Sets only the total. Adding the comment itself to cmtQuery is a separate step.
             */
            public void setCmtCount(int cmtCount) {
                this.cmtCount = cmtCount;
            }

            /**
             * One liker: the nickname to show and the user id.
             */
            public static class LikeQueryBean {
                private String nickName;
                private String userId;

                public String getNickName() {
                    return nickName;
                }

                public void setNickName(String nickName) {
                    this.nickName = nickName;
                }

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }
            }

            /**
             * One comment: its id, text, author name and id, and the parent it replies to.
             */
            public static class CmtQueryBean {
                private String id;
                private String message;
                private String nickName;
                private String userId;
                /**
                 * Only the parent's nickname is carried, not its id or text.
                 */
                private ParentsBean parents;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getMessage() {
                    return message;
                }

                public void setMessage(String message) {
                    this.message = message;
                }

                public String getNickName() {
                    return nickName;
                }

                public void setNickName(String nickName) {
                    this.nickName = nickName;
                }

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                public ParentsBean getParents() {
                    return parents;
                }

                public void setParents(ParentsBean parents) {
                    this.parents = parents;
                }

                /**
                 * 被回复的评论
                 */
                public static class ParentsBean {
                    private String nickName;

                    public String getNickName() {
                        return nickName;
                    }

                    public void setNickName(String nickName) {
                        this.nickName = nickName;
                    }
                }
            }
        }
    }
}
