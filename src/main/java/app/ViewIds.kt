/*
 * Gathers the resource ids of the app's views into one object, so code can refer to them as
 * ViewIds properties instead of through the generated R class.
 */
package app

import com.cyvelia.widgetphotoframe.R

/**
 * Each property copies its int from R.id when the object is first used. It therefore holds the
 * same value and matches view.id in comparisons or when branches. The properties are read-only and
 * hold nothing beyond these ids.
 */
object ViewIds {
    val btnUpdate = R.id.btnUpdate
    val cropImage = R.id.cropImage
    val flNativeAd = R.id.flNativeAd
    val ivBack = R.id.ivBack
    val ivImage = R.id.ivImage
    val ivLogo = R.id.ivLogo
    val ivNext = R.id.ivNext
    val ivRotate = R.id.ivRotate
    val ivTutorial = R.id.ivTutorial
    val llBorder = R.id.llBorder
    val llGallery = R.id.llGallery
    val llInterval = R.id.llInterval
    val llMode = R.id.llMode
    val llRotation = R.id.llRotation
    val lottieAnim = R.id.lottieAnim
    val rl1 = R.id.rl1
    val rl2 = R.id.rl2
    val rl3 = R.id.rl3
    val rl4 = R.id.rl4
    val rl5 = R.id.rl5
    val rl6 = R.id.rl6
    val rl7 = R.id.rl7
    val rlAds = R.id.rlAds
    val rlCrop = R.id.rlCrop
    val rlFilter = R.id.rlFilter
    val rlRadius = R.id.rlRadius
    val rvCollection = R.id.rvCollection
    val rvFilter = R.id.rvFilter
    val sbWhiteSpace = R.id.sbWhiteSpace
    val seekBar = R.id.seekBar
    val swFlipManually = R.id.swFlipManually
    val swLoading = R.id.swLoading
    val swRoundCorner = R.id.swRoundCorner
    val tvCornerRadius = R.id.tvCornerRadius
    val tvCreateUpdate = R.id.tvCreateUpdate
    val tvDescription = R.id.tvDescription
    val tvForward = R.id.tvForward
    val tvIntervalSeconds = R.id.tvIntervalSeconds
    val tvModeType = R.id.tvModeType
    val tvName = R.id.tvName
    val tvNavigate = R.id.tvNavigate
    val tvPhotoSpacing = R.id.tvPhotoSpacing
    val tvPrevious = R.id.tvPrevious
    val tvRotationDegree = R.id.tvRotationDegree
    val tvSelectedImages = R.id.tvSelectedImages
    val tvSkip = R.id.tvSkip
    val tvToolbarTitle = R.id.tvToolbarTitle
    val view2 = R.id.view2
}
