/*
 * Keeps a local SQLite copy of friend-circle posts ("dynamics") for one person. Each post is
 * stored with its comments, images, video, visibility categories and the poster's nickname and
 * head image, and full DynamicItem objects are rebuilt from these rows on read. Most public
 * methods hold dbLock, take the writable database from the single DatabaseHelper, work inside one
 * transaction and close the database in finally, so a batch either commits whole or rolls back.
 * Writers spread a DynamicItem across the per-table helpers. Readers load base rows from
 * DynamicTable and fill the rest through getDynamicParts.
 */
package com.norvetra.friendcircle.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.database.DatabaseHelper;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.UMengHelper;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;

import java.util.ArrayList;

/**
 * 与我相关的，存储到本地
 */
public class FriendCache {
    /**
     * Used only by the timing log in addDynamicList.
     */
    private String TAG = "FriendCache";
    /**
     * Only used as the context for UMengHelper error reports; the last-id methods take their own
     * context argument.
     */
    private Context mContext;

    /**
     * Built from the personId passed to the constructor; every SQLiteDatabase handle used in this
     * class comes from it.
     */
    private DatabaseHelper databaseHelper;

    // 表
    private DynamicTable dynamicTable;
    private CommentTable commentTable;
    private DynamicImageTable imageTable;
    private DynamicVideoTable videoTable;

    private FriendTable friendTable;

    private DynamicCategory dynamicCategory;
    /**
     * Serializes all database work on this instance, close included, so one method cannot close
     * the database while another is using it.
     */
    private final Object dbLock = new Object();

    public FriendCache(Context context, String personId) {
        Helper.log("FriendCache - personId: " + personId);
        mContext = context;

        // 打开数据库
        databaseHelper = new DatabaseHelper(context, personId);

        // 创建各表的操作对象
        dynamicTable = new DynamicTable();
        commentTable = new CommentTable();
        imageTable = new DynamicImageTable();
        videoTable = new DynamicVideoTable();

        friendTable = new FriendTable();

        dynamicCategory = new DynamicCategory();
    }

    /**
     * 关闭数据库
     */
    public void close() {
        synchronized (dbLock) {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * 本地添加一组动态信息
     * 不处理缓存图片
     */
    public void addDynamicList(ArrayList<DynamicItem> dynamicList) {
        synchronized (dbLock) {
            try {
                long time1 = System.currentTimeMillis();
                SQLiteDatabase db = databaseHelper.getWritableDatabase();

                // 以下添加事务处理，参考代码
                db.beginTransaction();
                try {
                    for (DynamicItem dynamic : dynamicList) {
                        // The whole list shares one transaction, so an exception on any item rolls
                        // back every item before it as well.
                        int dynamicId = dynamic.getDynamicID();
                        // 动态对应的@分类可见
                        insertClassInfo(db, dynamicId, dynamic.getVisibleRange());
                        // A dynamic that is already cached keeps its stored row, author info and
                        // media; only the categories added above and the comments below are merged
                        // into it.
                        if (!dynamicTable.isExist(db, dynamicId)) {
                            // 插入动态
                            dynamicTable.insert(db, dynamic);
                            // 保存user－head-nickname
                            saveFriendInfo(db, dynamic.getUserID(), dynamic.getNickName(), dynamic.getUserHeadURL());

                            if (dynamic.getType() == DynamicType.IMAGE.value) {
                                // 插入图片
                                insertImage(db, dynamicId, dynamic.getImagesURL());
                            } else if (dynamic.getType() == DynamicType.VIDEO.value) {
                                // 插入视频
                                insertVideo(db, dynamicId, dynamic.getVideoItem());
                            }
                        }
                        // Comments are added for every dynamic in the list, new or already cached.
                        // addComment replaces a comment with the same id, so syncing the same page
                        // twice refreshes comments without duplicating them.
                        ArrayList<DynamicComment> commentList = dynamic.getComments();
                        for (int i = 0; i < commentList.size(); i++) {
                            addComment(db, dynamicId, commentList.get(i));
                        }
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务相当耗时
                    db.endTransaction();
                    db.close();
                }
                // The logged time covers opening the database, all inserts, and the commit and
                // close.
                long time2 = System.currentTimeMillis();
                Helper.log(TAG, "insertDynamicTime:" + (time2 - time1));
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * 本地添加单个动态信息
     * 不处理缓存图片
     */
    public void addDynamic(final DynamicItem dynamic) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理，参考代码
                db.beginTransaction();
                try {
                    int dynamicId = dynamic.getDynamicID();
                    // Unlike addDynamicList, categories are written only when the dynamic is new,
                    // and the item's comments are not stored here at all.
                    if (!dynamicTable.isExist(db, dynamicId)) {
                        // 插入动态
                        dynamicTable.insert(db, dynamic);
                        // 动态对应的@分类可见
                        insertClassInfo(db, dynamicId, dynamic.getVisibleRange());
                        // 保存user－nickname
                        saveFriendInfo(db, dynamic.getUserID(), dynamic.getNickName(), dynamic.getUserHeadURL());

                        if (dynamic.getType() == DynamicType.IMAGE.value) {
                            // 插入图片
                            insertImage(db, dynamicId, dynamic.getImagesURL());
                        } else if (dynamic.getType() == DynamicType.VIDEO.value) {
                            // 插入视频
                            insertVideo(db, dynamicId, dynamic.getVideoItem());
                        }
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }


    /**
     * 添加图片
     */
    private void insertImage(SQLiteDatabase database,
                             int dynamicId,
                             ArrayList<BaseImage> imageList) {
        // 插入图片
        for (BaseImage image : imageList) {
            // One image row per list entry, inserted in list order under the same dynamic id.
            imageTable.insert(database, dynamicId, image);
        }
    }

    /**
     * 添加视频
     */
    private void insertVideo(SQLiteDatabase database,
                             int dynamicId,
                             DynamicVideo mDynamicVideo) {
        // 插入视频
        videoTable.insert(database, dynamicId, mDynamicVideo);
    }

    /**
     * 好友信息
     * 动态、评论都有nickname和head
     */
    private void saveFriendInfo(SQLiteDatabase database,
                                int userId,
                                String nickName,
                                String headImage) {
        // Insert-or-update by user id, so the most recently saved nickname and head image win;
        // within a batch, a later dynamic or comment overwrites earlier values for the same user.
        if (friendTable.isExist(database, userId)) {
            friendTable.update(database, userId, nickName, headImage);
        } else {
            friendTable.insert(database, userId, nickName, headImage);
        }
    }

    /**
     * 添加单个回复到数据库
     */
    private boolean addComment(SQLiteDatabase database, int dynamicID, DynamicComment comment) {
        // -1 is the failure value of SQLiteDatabase.insert. It also stays -1 when a praise is
        // skipped, so the method then returns false.
        long success = -1;
        // Removing a stored comment with the same id first makes re-adding a comment a replace
        // rather than a duplicate.
        if (commentTable.isExist(database, comment.getCommentID())) {
            commentTable.deleteComment(database, comment.getCommentID());
        }
        // A praise is inserted only when commentTable.isPraise reports false for this dynamic and
        // user; other comment types are always inserted.
        if (comment.getType() == CommentType.PRAISE.type) {
            // 保存点赞
            boolean praise = commentTable.isPraise(database, dynamicID, comment.getUserID());
            if (!praise) {
                success = commentTable.insertComment(database, dynamicID, comment);
            }
        } else {
            success = commentTable.insertComment(database, dynamicID, comment);
        }
        // Author info is saved even when no comment row was inserted.
        saveFriendInfo(database, comment.getUserID(), comment.getNickName(), comment.getUserHeadURL());
        // True only when insertComment returned a row id rather than -1.
        return success != -1;
    }

    /**
     * 添加单个回复到数据库
     *
     * @return 是否插入成功
     */
    public boolean addComment(int dynamicID, final DynamicComment comment) {
        // Stays false when an exception is caught, so false covers both a skipped praise and a
        // failed write.
        boolean success = false;
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 添加事务处理
                db.beginTransaction();
                try {
                    success = addComment(db, dynamicID, comment);
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
        return success;
    }

    /**
     * 添加一组回复到数据库
     */
    public void addCommentList(final ArrayList<DynamicComment> commentList) {
        // Each comment is stored under its own getDynamicID(), not a parent dynamic's id.
        // Per-comment results are ignored, and all comments commit or roll back together.
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    for (DynamicComment comment : commentList) {
                        addComment(db, comment.getDynamicID(), comment);
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * 删除单条动态
     */
    private void deleteDynamic(SQLiteDatabase db, DynamicItem dynamic) {
        // Null, for example when no cached row was found for the id, makes this a no-op.
        if (dynamic != null) {
            int dynamicId = dynamic.getDynamicID();

            // 删除动态评论
            ArrayList<DynamicComment> comments = commentTable.queryComments(db, dynamicId);//查出动态的所有评论
            commentTable.deleteByDynamicId(db, "" + dynamicId);//删除动态对应的评论
            // 删除本地音频文件
            for (int i = 0; i < comments.size(); i++) {
                // File deletion is not part of the database transaction and is not undone if the
                // transaction rolls back.
                delLocalComment(comments.get(i));
            }

            // 根据type删除
            if (dynamic.getType() == DynamicType.IMAGE.value) {
                // 删除动态图片
                imageTable.deleteByDynamicId(db, dynamicId);
            } else if (dynamic.getType() == DynamicType.VIDEO.value) {
                // 删除动态视频
                videoTable.deleteByDynamicId(db, dynamicId);
            }

            // 删除关联@分类
            dynamicCategory.delete(db, dynamicId);

            // 删除动态
            dynamicTable.delete(db, dynamicId);
        }
    }

    /**
     * 删除一组动态
     */
    @SuppressWarnings("unused")
    public void deleteDynamicList(final ArrayList<Integer> deleteDynamics) {
        // All ids are deleted in one transaction, and an id whose queryDynamic result is null is
        // simply skipped.
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    for (int i = 0; i < deleteDynamics.size(); i++) {
                        DynamicItem dynamic = dynamicTable.queryDynamic(db, deleteDynamics.get(i));
                        deleteDynamic(db, dynamic);
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * 删除单条动态
     */
    public void deleteDynamic(final int dynamicId) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    // Only the cached row's type decides which media table is cleared.
                    DynamicItem dynamic = dynamicTable.queryDynamic(db, dynamicId);
                    deleteDynamic(db, dynamic);
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * 删除一组动态评论
     */
    public void deleteCommentList(final ArrayList<Integer> deleteComments) {
        // Same flow as deleteComment(int), but the whole id list shares one transaction.
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    for (Integer commentId : deleteComments) {
                        DynamicComment comment = commentTable.queryComment(db, commentId);
                        deleteComment(db, comment);
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * 删除单个动态评论
     */
    public void deleteComment(final int commentId) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理
                db.beginTransaction();//事务开始 相当耗时
                try {
                    // A null result for an unknown id leads to no deletion.
                    DynamicComment comment = commentTable.queryComment(db, commentId);
                    deleteComment(db, comment);
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * Removes only the comment row and, for voice comments, the local audio file; the commenter's
     * friend_table row is kept.
     */
    private void deleteComment(final SQLiteDatabase database, final DynamicComment comment) {
        if (comment != null) {
            // 删除评论
            commentTable.deleteComment(database, comment.getCommentID());
            // 删除本地语音
            if (!TextUtils.isEmpty(comment.getVoiceURL())
                    && comment.getType() == CommentType.VOICE.type) {
                // Only VOICE comments with a non-empty voice URL have a file removed.
                FileManager.getInstance().deleteSingleFile(comment.getVoiceURL());
            }
        }
    }

    /**
     * 删除本地点评的语音
     */
    private void delLocalComment(DynamicComment comment) {
        // Same voice-file rule as deleteComment, but it touches only the file, because the caller
        // has already deleted the rows.
        if (!TextUtils.isEmpty(comment.getVoiceURL())
                && comment.getType() == CommentType.VOICE.type) {
            FileManager.getInstance().deleteSingleFile(comment.getVoiceURL());
        }
    }

    /**
     * 查询单条动态
     */
    public DynamicItem getDynamic(final int dynamicId) {
        // Returns null both when no row exists and when an error is caught. The base row and its
        // parts are read within one transaction under dbLock.
        DynamicItem dynamicItem = null;
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    dynamicItem = dynamicTable.queryDynamic(db, dynamicId);
                    if (dynamicItem != null) {
                        // 获取其他部分
                        getDynamicParts(db, dynamicItem);
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
        return dynamicItem;
    }

    /**
     * 辅助方法，获取其他部分
     */
    private void getDynamicParts(final SQLiteDatabase database, final DynamicItem dynamic) {
        // 获取nickname和userHead
        int userId = dynamic.getUserID();
        // queryFriendInfo returns two nulls when the user has no friend_table row, so nickname and
        // head image then become null.
        String[] userInfo = friendTable.queryFriendInfo(database, userId);
        dynamic.setNickName(userInfo[0]);
        dynamic.setUserHeadURL(userInfo[1]);

        int dynamicId = dynamic.getDynamicID();
        //获取动态的图片
        if (dynamic.getType() == DynamicType.IMAGE.value) {
            ArrayList<BaseImage> images = imageTable.queryList(database, dynamicId);
            dynamic.setImagesURL(images);
        } else if (dynamic.getType() == DynamicType.VIDEO.value) {
            //获取动态的视频
            ArrayList<DynamicVideo> videoList = videoTable.queryList(database, dynamicId);
            // Only the first stored video row is used.
            dynamic.setVideoItem(videoList.get(0));
        }
        //获取动态的回复
        ArrayList<DynamicComment> comments = commentTable.queryComments(database, dynamicId);
        // 评论者的nickname
        for (DynamicComment comment : comments) {
            // Comments get only the nickname from friend_table; their head image URL is not filled
            // here.
            comment.setNickName(
                    friendTable.queryFriendInfo(database, comment.getUserID())[0]);
        }
        dynamic.setComments(comments);
    }

    /**
     * 查询未发送的动态
     */
    public ArrayList<DynamicItem> queryUnSendDynamic() {

        // No transaction is used here. On any error the result is a new empty list, so this method
        // never returns null.
        ArrayList<DynamicItem> list;
        synchronized (dbLock) {
            try {
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                try {
                    list = dynamicTable.queryUnSendDynamic(database);
                    for (DynamicItem dynamic : list) {
                        // 获取nickname、userHead、图片等
                        getDynamicParts(database, dynamic);
                    }
                } finally {
                    database.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                list = new ArrayList<>();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
                list = new ArrayList<>();
            }
        }
        return list;
    }

    /**
     * 查询一页数据 查询所有的
     *
     * @param currentPage 查询的页码
     * @param pageSize    每页N条数据
     */
    public ArrayList<DynamicItem> getDynamicList(final int currentPage, final int pageSize) {
        // If the error comes after the page query, the already-loaded list is returned with only
        // some dynamics filled in; if the query itself fails, an empty list is returned.
        ArrayList<DynamicItem> dynamics = new ArrayList<>();
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 以下添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    dynamics = dynamicTable.queryDynamicList(db, currentPage, pageSize);
                    // 查询其他
                    for (DynamicItem dynamic : dynamics) {
                        getDynamicParts(db, dynamic);
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
        return dynamics;
    }

    /**
     * 查询某人发的动态
     *
     * @param userID      用户id
     * @param currentPage 查询的页码
     * @param pageSize    每页N条数据
     */
    public ArrayList<DynamicItem> getDynamicList(final int userID, final int currentPage, final int pageSize) {

        // Same flow as the unfiltered page query, limited to dynamics of userID; the paging rules
        // come from DynamicTable.queryDynamicList.
        ArrayList<DynamicItem> dynamics = new ArrayList<>();
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    dynamics = dynamicTable.queryDynamicList(db, userID, currentPage, pageSize);
                    // 查询其他
                    for (DynamicItem dynamic : dynamics) {
                        getDynamicParts(db, dynamic);
                    }
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
        return dynamics;
    }

    /**
     * 查询某些@分类可见的动态
     *
     * @param classId     分类id
     * @param currentPage 查询的页码
     * @param pageSize    每页N条数据
     */
    public ArrayList<DynamicItem> getDynamicListOfClassId(final String classId,
                                                          final int currentPage,
                                                          final int pageSize) {
        // The class id is passed to DynamicTable as given; error handling matches the other page
        // queries.
        ArrayList<DynamicItem> dynamics = new ArrayList<>();
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                //采用事务处理，确保数据完整性
                db.beginTransaction();//开始事务
                try {
                    dynamics = dynamicTable.queryDynamicListOfClassId(db, classId, currentPage, pageSize);
                    // 查询其他
                    for (DynamicItem dynamic : dynamics) {
                        getDynamicParts(db, dynamic);
                    }
                    //设置事务标识为成功，则程序正常提交，不设置会自动回滚，
                    //此处表示：没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
        return dynamics;
    }


    /*
    保存和读取缓存中的最后一个ID
    */
    public int getLastId(Context context, String dbName) {
        // Reads the key dbName + "_lastId" from the private "DynamicParam" preferences file, so
        // dbName "abc" reads "abc_lastId". It returns 0 when the key is missing or the context is
        // null.
        int lastId = 0;
        if (context != null) {
            SharedPreferences sharedDB = context.getSharedPreferences(
                    "DynamicParam", Context.MODE_PRIVATE);
            lastId = sharedDB.getInt(dbName + "_lastId", 0);
        }
        return lastId;
    }

    public void updateLastId(Context context, String dbName, int lastId) {
        if (context != null) {
            SharedPreferences sharedDB = context.getSharedPreferences(
                    "DynamicParam", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = sharedDB.edit();
            mEditor.putInt(dbName + "_lastId", lastId);
            // apply() writes to disk in the background, but a later getLastId on the same file
            // already sees the new value.
            mEditor.apply();
        }
    }

    /**
     * Clears every key in "DynamicParam", so the last id of every dbName is lost, not just one.
     * The context must not be null.
     */
    public static void clearLastID(Context context) {
        SharedPreferences sharedDB = context.getSharedPreferences(
                "DynamicParam", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedDB.edit();
        mEditor.clear();
        mEditor.apply();
    }

    /**
     * 更新动态id（动态、图片、视频、分类表）及分享链接
     */
    public void updateDyamicId(int dynamicId, int newDynamicId, String shareUrl) {
        // Moves one dynamic to a new id in the dynamic, image, video and category tables in a
        // single transaction. Only the dynamic row gets shareUrl. The returned row counts are only
        // logged.
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 添加事务处理，参考代码
                db.beginTransaction();//事务开始 相当耗时
                try {
                    // 数据库更新语句 返回更新的行数
                    int dId = dynamicTable.updateID(db, dynamicId, newDynamicId, shareUrl);
                    int iId = imageTable.updateID(db, dynamicId, newDynamicId);
                    int vId = videoTable.updateID(db, dynamicId, newDynamicId);
                    int cId = dynamicCategory.updateID(db, dynamicId, newDynamicId);
                    Helper.log("updateDynamicId: " + dId + ", " + iId + ", " + vId + ", " + cId);
                    // 设置事务标志为成功，不设置会自动回滚不提交。此处表示没有异常才提交
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
    }

    /**
     * Produces a negative id lower than any cached dynamic id.
     */
    public int getMinDynamicId() {
        int minId = 0;
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // 添加事务处理
                db.beginTransaction();//事务开始 相当耗时
                try {
                    minId = dynamicTable.getMinDynamicId(db);
                    db.setTransactionSuccessful();
                } finally {
                    // 提交或是回滚事务 相当耗时
                    db.endTransaction();
                    db.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                UMengHelper.reportError(mContext, e.getMessage());
            }
        }
        // A minimum of 0 or above, or 0 left by an error, gives -1; a minimum of -3 gives -4.
        if (minId >= 0) {
            minId = -1;
        } else {
            minId -= 1;
        }
        return minId;
    }

    /**
     * 设置动态对应的@分类可见性
     *
     * @param classInfo 动态对应的分类信息，数据格式1,2,3
     */
    private void insertClassInfo(SQLiteDatabase database, int dynamicId, String classInfo) {
        // "1,2,3" gives the ids "1", "2" and "3". isExist keeps each (category, dynamic) pair to
        // one row, so repeating the same list adds nothing.
        String[] classIds = classInfo.split(",");
        for (String id : classIds) {
            if (!dynamicCategory.isExist(database, id, dynamicId)) {
                dynamicCategory.insert(database, id, dynamicId);
            }
        }
    }
}
