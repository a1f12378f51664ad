package com.cyvelia.widgetphotoframe.widgetdata.widgetDb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WidgetInfoDao {
    /**
     * No ORDER BY, so row order is not guaranteed.
     */
    @Query("SELECT * FROM widgetinfomodel")
    fun getAll(): List<WidgetInfoModel>

    /**
     * LIKE with no wildcards matches the id exactly; returns null when no row has it.
     */
    @Query("SELECT * FROM widgetinfomodel WHERE id LIKE :id LIMIT 1")
    fun findById(id: Int): WidgetInfoModel?

    @Query("SELECT * FROM widgetinfomodel WHERE collectionName LIKE :collectionName LIMIT 1")
    fun findByCollectionName(collectionName: String): WidgetInfoModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(widgetInfo: WidgetInfoModel)

    @Query("DELETE from widgetinfomodel where id = :id")
    fun deleteById(id: Int)



    /**
     * An id with no row makes this and the other updates change nothing, without error.
     */
    @Query("UPDATE widgetinfomodel SET collectionName = :collectionName where id = :id")
    fun updateCollectionName(id: Int,collectionName: String)

    @Query("UPDATE widgetinfomodel SET showLoading = :showLoading where id = :id")
    fun updateShowLoading(id: Int,showLoading: Boolean)

    @Query("UPDATE widgetinfomodel SET mode = :mode where id = :id")
    fun updateMode(id: Int,mode: Int)

    @Query("UPDATE widgetinfomodel SET isActive = :isActive where id = :id")
    fun updateActive(id: Int,isActive: Boolean)

    @Query("UPDATE widgetinfomodel SET flipManually = :flipManually where id = :id")
    fun updateFlipManually(id: Int,flipManually: Boolean)

    /**
     * Room binds by parameter name, so argument order need not match the SET list; mode, rotation,
     * imageList and visibleItem stay untouched.
     */
    @Query("UPDATE widgetinfomodel SET widWidth = :widWidth, widHeight = :widHeight,intervalMillis = :intervalMillis,isNextOrPre = :isNextOrPre,isClick = :isClick,space = :space,radius = :radius,collectionName = :collectionName where id = :id")
    fun updateWidgetInfo(
        id: Int,
        collectionName: String,
        space: Int,
        radius: Int,
        widWidth: Int,
        widHeight: Int,
        intervalMillis: Long,
        isNextOrPre: Boolean,
        isClick: Boolean
        )

       @Query("UPDATE widgetinfomodel SET copyNameCount = :copyNameCount where id = :id")
    fun updateCopyNameCount(id: Int, copyNameCount: Int)



    @Query("UPDATE widgetinfomodel SET visibleItem = :visibleItem where id = :id")
    fun updateVisibleItem(id: Int, visibleItem: Int)


    /**
     * Also sets radius, so callers must pass the current radius to keep it unchanged.
     */
    @Query("UPDATE widgetinfomodel SET rotation = :degree, radius = :radius where id = :id")
    fun updateRotation(id: Int, degree: Int, radius: Int)


    @Query("UPDATE widgetinfomodel SET imageList = :imageList where id = :id")
    fun updateImageList(id: Int, imageList: String)


}
