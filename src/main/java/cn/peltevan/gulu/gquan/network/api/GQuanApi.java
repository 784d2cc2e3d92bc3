package cn.peltevan.gulu.gquan.network.api;

import cn.peltevan.gulu.gquan.Enum.Order;
import cn.peltevan.gulu.gquan.Enum.YesNo;
import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.model.Gift;
import cn.peltevan.gulu.gquan.model.PollVoter;
import cn.peltevan.gulu.gquan.model.PostForumInfo;
import cn.peltevan.gulu.gquan.model.PostVotePollInfo;
import cn.peltevan.gulu.gquan.model.ReportPostInfo;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.model.TopicReward;
import cn.peltevan.gulu.gquan.model.TopicThumbup;
import cn.peltevan.gulu.gquan.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Forum, topic, comment, thumbup, reward, gift, poll and report endpoints, all resolved from the
 * host root. These query rules hold for every method. A null object argument (String, YesNo, Enum
 * or array) drops that parameter, so the optional values in the docs are passed as null. Primitive
 * int and long parameters are always sent, so a sinceId of 0 goes out as sinceId=0. Enum values
 * are sent as their toString text. A with[] array repeats the key once per element, so {"a","b"}
 * becomes with[]=a&with[]=b. Paging comes in two styles: most lists take limit plus sinceId or
 * sinceScore, while getForums and getTopicVotes take count plus page. getTopicsByForumId has two
 * overloads on the same path, and the shorter one has no recommend parameter. getTopics takes
 * followed, order, recommend and stuck as plain strings rather than enums. userPutRewarded sends
 * amount as a form field in the PUT body. The comment, topic and vote posts send JSON bodies
 * through the Gson converter.
 */
public interface GQuanApi {

    /**
     * 获取论坛
     * <p/>
     * page Integer    页数
     * count  Integer    每页数量
     * excludeFollowed YesNo  是否排除用户 follow 的论坛
     */
    @GET("/1.2/forums")
    Observable<ApiResultListModel<Forum>> getForums(
            @Query("count") int count,
            @Query("excludeFollowed") YesNo excludeFollowed,
            @Query("page") int page
    );


    /**
     * 获取论坛信息
     * <p/>
     * forumId Long    论坛的 ID
     */
    @GET("/1.2/forums/{forumId}")
    Observable<ApiResultModel<Forum>> getForum(
            @Path("forumId") long forumId
    );


    /**
     * 获取推荐论坛
     * <p/>
     * count       Integer  每页数量
     */
    @GET("/1.2/recommends/forums")
    Observable<ApiResultListModel<Forum>> getRecommendForums(
            @Query("count") int count
    );


    /**
     * 关注论坛
     * <p/>
     * forumId Long  论坛 ID
     */
    @PUT("/1.2/user/followed/forums/{forumId}")
    Observable<ApiResultModel<Forum>> userAddFollowed(
            @Path("forumId") long forumId
    );

    /**
     * 获取用户关注的论坛
     */
    @GET("/1.2/user/followed/forums")
    Observable<ApiResultListModel<Forum>> getFollowedForums(
    );

    /**
     * 取消关注论坛
     *
     * @param forumId Long  论坛 ID
     */
    @DELETE("/1.2/user/followed/forums/{forumId}")
    Observable<ApiResultModel<Forum>> userDeleteFollowed(
            @Path("forumId") long forumId
    );

    /**
     * 获取论坛帖子
     * <p/>
     * forumId Long    论坛的 ID
     * order   Order  排序方式
     * sinceScore  String  最后一条记录的 score
     * recommend YesNo 是否精华帖（可缺省）
     * stuck   YesNo 是否置顶（可缺省）
     * authorId String  作者 ID（可缺省）
     * limit Integer  返回记录条数
     * followed    YesNo  是否获取关注的帖子
     */
    @GET("/1.2/forums/{forumId}/topics")
    Observable<ApiResultListModel<Topic>> getTopicsByForumId(
            @Path("forumId") long forumId
            , @Query("authorId") String authorId
            , @Query("followed") Enum<YesNo> followed
            , @Query("limit") int limit
            , @Query("order") Enum<Order> order
            , @Query("recommend") Enum<YesNo> recommend
            , @Query("sinceScore") String sinceScore
            , @Query("stuck") Enum<YesNo> stuck
    );

    /**
     * 获取帖子信息
     * <p/>
     * forumId Long 论坛的 ID
     * topicId Long 帖子的 ID
     */
    @GET("/1.2/forums/{forumId}/topics/{topicId}")
    Observable<ApiResultModel<Topic>> getTopic(
            @Path("forumId") long forumId
            , @Path("topicId") long topicId
    );

    /**
     * 删除帖子
     * <p>
     * forumId Long论坛的 ID
     * topicId Long帖子的 ID
     */
    @DELETE("/1.2/forums/{forumId}/topics/{topicId}")
    Observable<ApiResultModel<Boolean>> deleteTopic(
            @Path("forumId") long forumId
            , @Path("topicId") long topicId
    );


    /**
     * 创建回复
     * <p/>
     * forumId Long   论坛的 ID
     * topicId Long   帖子的 ID
     */
    @POST("/1.2/forums/{forumId}/topics/{topicId}/comments")
    Observable<ApiResultModel<Comment>> postTopicComment(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Body PostForumInfo postForumInfo
    );

    /**
     * 创建回复
     * <p/>
     * forumId Long   论坛的 ID
     * topicId Long   帖子的 ID
     * commentId Long 要回复的回复 ID
     */
    @POST("/1.2/forums/{forumId}/topics/{topicId}/comments/{commentId}")
    Observable<ApiResultModel<Comment>> postTopicCommentReplay(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Path("commentId") long commentId,
            @Body PostForumInfo postForumInfo
    );


    /**
     * 获取回复的回复列表
     * <p/>
     * forumId Long        论坛的 ID
     * topicId Long        主题的 ID
     * commentId   Long      要获取回复的回复 ID
     * order   Order  排序方式
     * sinceId Long    获取此回复之后的数据，不包括此回复
     * limit   Integer数量
     * with[]  String[]  附加读取的字段
     */
    @GET("/1.2/forums/{forumId}/topics/{topicId}/comments/{commentId}/replies")
    Observable<ApiResultListModel<Comment>> getTopicCommentReplies(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Path("commentId") long commentId,
            @Query("limit") int limit,
            @Query("order") Enum<Order> order,
            @Query("sinceId") long sinceId,
            @Query("with[]") String[] with
    );


    /**
     * 删除回复
     * <p/>
     * forumId Long论坛的 ID
     * topicId Long帖子的 ID
     * commentId   Long回复的 ID
     */
    @DELETE("/1.2/forums/{forumId}/topics/{topicId}/comments/{commentId}")
    Observable<ApiResultModel<Boolean>> userDeleteComment(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Path("commentId") long commentId
    );


    /**
     * 获取回复列表
     * <p/>
     * forumId Long        论坛的 ID
     * topicId Long        主题的 ID
     * authorId String     作者 ID
     * order   Order  排序方式
     * sinceId Long    获取此回复之后的数据，不包括此回复
     * limit   Integer数量
     * with[]  String[]  附加读取的字段
     */
    @GET("/1.2/forums/{forumId}/topics/{topicId}/comments")
    Observable<ApiResultListModel<Comment>> getTopicComments(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Query("limit") int limit,
            @Query("authorId") String authorId,
            @Query("order") Enum<Order> order,
            @Query("sinceId") long sinceId,
            @Query("with[]") String[] with
    );


    /**
     * 发帖（综合）
     * <p/>
     * forumId Long 论坛的 ID
     */
    @POST("/1.2/forums/{forumId}/topics/generals")
    Observable<ApiResultModel<Topic>> postTopicGeneral(
            @Path("forumId") long forumId,
            @Body PostForumInfo postForumInfo
    );


    /**
     * 获取收到的赞信息
     * forumId Long        论坛的 ID
     * topicId Long        主题的 ID
     * sinceId Long 获取此记录之后的数据，不包括此记录
     * limit   Integer 数量
     */
    @GET("/1.2/forums/{forumId}/topics/{topicId}/thumbups")
    Observable<ApiResultListModel<TopicThumbup>> getTopicThumbups(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Query("limit") int limit,
            @Query("sinceId") long sinceId
    );

    /**
     * 点赞
     * <p/>
     * forumId Long        论坛的 ID
     * topicId Long        主题的 ID
     */
    @PUT("/1.2/user/thumbupped/forums/{forumId}/topics/{topicId}")
    Observable<ApiResultModel<Topic>> userPutThumbupped(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId
    );

    /**
     * 取消点赞
     * <p/>
     * forumId Long        论坛的 ID
     * topicId Long        主题的 ID
     */
    @DELETE("/1.2/user/thumbupped/forums/{forumId}/topics/{topicId}")
    Observable<ApiResultModel<Topic>> userDeleteThumbupped(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId
    );

    /**
     * 获取收到的打赏信息
     * forumId Long        论坛的 ID
     * topicId Long        主题的 ID
     * sinceId Long 获取此记录之后的数据，不包括此记录
     * limit   Integer 数量
     */
    @GET("/1.2/forums/{forumId}/topics/{topicId}/rewards")
    Observable<ApiResultListModel<TopicReward>> getTopicRewards(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Query("limit") int limit,
            @Query("sinceId") long sinceId
    );


    /**
     * 获取礼物列表
     */
    @GET("/1.2/forums/{forumId}/gifts")
    Observable<ApiResultListModel<Gift>> getGifts(
            @Path("forumId") long forumId,
            @Query("limit") int limit,
            @Query("sinceId") long sinceId
    );

    /**
     * 获取帖子列表
     *
     * @param authorId  作者 ID （可缺省）
     * @param followed  获取关注的帖子（可缺省）
     * @param limit     返回记录条数（可缺省）
     * @param order     排序方式
     * @param recommend 是否精华帖（可缺省）
     * @param sinceId   最后一条记录的 id(可缺省）
     * @param sinceScore 最后一条记录的 score(可缺省）
     * @param stuck       是否置顶（可缺省）
     */
    @GET("/1.2/forums/topics")
    Observable<ApiResultListModel<Topic>> getTopics(
            @Query("authorId") String authorId,
            @Query("followed") String followed,
            @Query("limit") int limit,
            @Query("order") String order,
            @Query("recommend") String recommend,
            @Query("sinceId") long sinceId,
            @Query("sinceScore") String sinceScore,
            @Query("stuck") String stuck
    );

    /**
     * 打赏帖子
     * <p/>
     * forumId Long        论坛的 ID
     * topicId Long        主题的 ID
     * amount  Integer     打赏金额
     */
    @FormUrlEncoded
    @PUT("/1.2/user/rewarded/forums/{forumId}/topics/{topicId}")
    Observable<ApiResultModel<Topic>> userPutRewarded(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Field("amount") int amount
    );

    /**
     * 发帖（投票）
     * <p/>
     * forumId Long 论坛的 ID
     */
    @POST("/1.2/forums/{forumId}/topics/polls")
    Observable<ApiResultModel<Topic>> postTopicPoll(
            @Path("forumId") long forumId,
            @Body PostForumInfo postForumInfo
    );


    /**
     * 投票
     * <p>
     * forumId Long论坛的 ID
     * topicId Long问卷的 ID
     */
    @POST("/1.2/forums/{forumId}/topics/{topicId}/vote")
    Observable<ApiResultModel<Topic>> postVoteTopicPoll(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Body PostVotePollInfo postVotePollInfo
    );

        /**
         * Unlike the other methods, setUser returns a Call, so the caller must execute or enqueue
         * it. Gson leaves out null fields by default, so unset User fields are not in the PATCH
         * body.
         */
        @PATCH("/1.2/user")
        Call<ApiResultModel<User>> setUser(@Body User user);


    /**
     * 获取某论坛主题列表
     */
    @GET("/1.2/forums/{forumId}/topics")
    Observable<ApiResultListModel<Topic>> getTopicsByForumId(
            @Path("forumId") long forumId,
            @Query("authorId") String authorId,
            @Query("followed") Enum<YesNo> followed,
            @Query("limit") int limit,
            @Query("order") Enum<Order> order,
            @Query("sinceScore") String sinceScore,
            @Query("stuck") Enum<YesNo> stuck
    );


    /**
     * 获取问卷主题投票者列表
     */
    @GET("/1.2/forums/{forumId}/topics/{topicId}/voters")
    Observable<ApiResultListModel<PollVoter>> getTopicVotes(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId,
            @Query("count") int count,
            @Query("page") long page
    );


    /**
     * 管理员 -> 置顶帖子
     */
    @PUT("/1.2/forums/{forumId}/topics/{topicId}/stuck")
    Observable<ApiResultModel<Topic>> setTopicStuck(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId
    );

    /**
     * 管理员 -> 取消置顶帖子
     */
    @DELETE("/1.2/forums/{forumId}/topics/{topicId}/stuck")
    Observable<ApiResultModel<Topic>> deleteTopicStuck(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId
    );


    /**
     * 管理员 -> 设置精华帖子
     */
    @PUT("/1.2/forums/{forumId}/topics/{topicId}/recommended")
    Observable<ApiResultModel<Topic>> setRecommended(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId
    );

    /**
     * 管理员 -> 取消设置精华帖子
     */
    @DELETE("/1.2/forums/{forumId}/topics/{topicId}/recommended")
    Observable<ApiResultModel<Topic>> deleteRecommended(
            @Path("forumId") long forumId,
            @Path("topicId") long topicId
    );


    /**
     * 举报
     */
    @POST("/1.2/reports")
    Observable<ApiResultModel<Boolean>> reports(
            @Body ReportPostInfo reportPostInfo
    );
}
