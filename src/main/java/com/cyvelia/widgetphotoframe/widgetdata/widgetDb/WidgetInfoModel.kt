package com.cyvelia.widgetphotoframe.widgetdata.widgetDb

import androidx.room.Entity
import androidx.room.PrimaryKey

// todo 修改表后需要迁移
@Entity
data class WidgetInfoModel(
    @PrimaryKey
    val id: Int = 0,
    var widId: Int = 0, // widgetId
    var radius: Int = 0, // 圆角
    var rotation: Int = 0,// 旋转角度
    var space: Int = 2,// 间距

    var imageList: String = "",

    var visibleItem: Int = 0, // 当前显示的是 第几个

    var nextItem: String = "",
    var preVisibleItem: Int = 0, // 当前显示的是 第几个
    var preItem: String = "",
    var intervalMillis: Long = 0,

    var widWidth: Int = 50,
    var widHeight: Int = 50,
    var isNextOrPre: Boolean = false,// 下一张
    var isClick: Boolean = false,// 点击切换

    var mode: Int = 0,// 滚轮模式
    var isFlipManually: Boolean = false,
    var showLoading: Boolean = true,

    var isActive: Boolean = true,

    var collectionName: String = "",

    var copyNameCount: Int = 1
)
