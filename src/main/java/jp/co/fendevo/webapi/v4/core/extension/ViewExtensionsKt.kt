package jp.co.fendevo.webapi.v4.core.extension

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.gson.Gson
import jp.co.fendevo.webapi.v4.core.model.ImageCache
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Finds a NavController associated with this View.
 *
 * @return The NavController.
 */
fun View.findNavController(): NavController
    {
    return Navigation.findNavController(this)
}

fun (()->Unit).postDelayed2(delay: Long = 100L) {
    val mainHandler= createMainHandler(this)

    mainHandler.postDelayed({
        runFunction(this)
    }, delay)
}
private fun runFunction(onSafeClick: () -> Unit) {
    onSafeClick()
}

/**
 * Sets a drawable to the bottom of the TextView.
 *
 * @param resId The resource ID of the drawable.
 */
fun TextView.setDrawableBottom(@DrawableRes resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resId)
}

/**
 * Sets a drawable to the right of the TextView.
 *
 * @param resId The resource ID of the drawable.
 */
fun TextView.setDrawableRight(@DrawableRes resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
}

/**
 * Sets the top, bottom, left, and right margins for the ImageView.
 *
 * @param left The left margin in pixels.
 * @param top The top margin in pixels.
 * @param right The right margin in pixels.
 * @param bottom The bottom margin in pixels.
 */
fun ImageView.setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    val params = layoutParams as RelativeLayout.LayoutParams
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}

/**
 * Updates the ImageView to show a corresponding toggle image based on a boolean state.
 *
 * @param isOn The boolean value to toggle the image.
 */
fun ImageView.setToggleImage(isOn: Boolean) {
    if (isOn) this.setImageResource(2131231082)
    else this.setImageResource(2131231083)
}

fun View.setOnSafeClick(onSafeClick: (View) -> Unit) {
    setOnClickWithDelay(onSafeClick, 3000)
}

fun View.setOnClickWithDelay(onSafeClick: (View) -> Unit, times:Int) {
    setOnClickListener(SafeClickListener(times){ onSafeClick(it) })
}

fun View.setOnSafeClickShort(onSafeClick: (View) -> Unit) {
    setOnClickWithDelay(onSafeClick, 1500)
}

/**
 * Sets a drawable to the left of the TextView.
 *
 * @param resId The resource ID of the drawable.
 */
fun TextView.setDrawableLeft(@DrawableRes resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
}

/**
 * Sets a drawable to the top of the TextView.
 *
 * @param resId The resource ID of the drawable.
 */
fun TextView.setDrawableTop(@DrawableRes resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
}

fun android.webkit.WebView.configureWebView() {
    // Configure WebView settings
    settings.javaScriptEnabled = true
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    settings.setSupportZoom(false)
    settings.builtInZoomControls=false
    settings.displayZoomControls=false
    settings.blockNetworkImage=false
    settings.loadsImagesAutomatically=true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        settings.safeBrowsingEnabled = true
    }
    @Suppress("DEPRECATION")
    settings.databaseEnabled = true
    settings.useWideViewPort = true
    settings.defaultTextEncodingName = "utf-8"
    settings.pluginState = WebSettings.PluginState.ON
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.mediaPlaybackRequiresUserGesture = false
    settings.domStorageEnabled = true
    settings.setSupportMultipleWindows(true)
    settings.loadWithOverviewMode = true
    settings.allowContentAccess = true
    settings.setGeolocationEnabled(true)
    settings.allowUniversalAccessFromFileURLs=false
    @Suppress("DEPRECATION")
    settings.allowFileAccessFromFileURLs = false
    settings.allowFileAccess = false

    webChromeClient = WebChromeClient()
}

fun View.show() {
    visibility = View.VISIBLE
}

fun TextView.setTextStyle(state: Int) {
    val isActive = state == 1

    setText(if (isActive) 2132017424 else 2132017415)

    setTextColor(ContextCompat.getColor(context, if (isActive) 2131099718 else 2131099711))
    setBackgroundResource(if (isActive) 2131230854 else 2131230862)
}

fun MotionLayout.updateProgress() {
    logDebugMessage(this,"MotionLayout.updateViewAll $this")
    if (this.progress == 1.0f) return

    this.progress = when {
        context?.isTablet() == true -> if (this.progress == 0.0f) 0.0015f else 0.0f
        else -> if (this.progress == 0.0f) 0.0030f else 0.0f
    }
}

fun Activity.findActivityView(id: Int): View? = findViewById(id)

fun View.findViewById(resourceId: Int): View? {
    return findViewById(resourceId)
}

fun Fragment.findFragmentView(resourceId: Int): View? {
    return view?.findViewById(resourceId)
}

/**
 * Sets the visibility of the View to VISIBLE or GONE.
 * @param visible `true` to make the view visible, `false` otherwise. Defaults to `true`.
 */
fun View.setVisibleOrGone(visible: Boolean = true) {
    if (visible) {
        this.show()
    } else {
        this.hide()
    }
}
fun View.findChildView(resourceId: Int): View? {
    return findViewById(resourceId)
}

fun Fragment.findFragmentChildView(resourceId: Int): View? {
    return view?.findViewById(resourceId)
}

/**
 * Uses the cached image URL for [key] as the request signature when one is present.
 */
fun RequestBuilder<*>.applyCacheKey(key: Int) {
    val url = getCachedImageUrl(key)
    if (!url.isNullOrEmpty()) {
        this.signature(U1.b_2(url))
    }
}

fun String.decodeDataUri(): Bitmap? {
    return decodeBase64Bitmap(this)
}

private fun decodeBase64Bitmap(dataUri: String): Bitmap? {
    val base64Data = dataUri.substring(dataUri.indexOf(",") + 1)
    val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
}

/**
 * Returns the system DisplayMetrics.
 */
val displayMetrics2: DisplayMetrics
    get() = Resources.getSystem().displayMetrics

/**
 * Converts dp to pixels using system display density.
 */
fun Float.dpToPx(): Int =
    (this * Resources.getSystem().displayMetrics.density).roundToInt()
/**
 * Returns the cached image URL for the given image type, followed by the shared image part.
 */
fun Any.getCachedImageUrl(index: Int = 1): String? {
    val imageCache = Gson().fromJson(getImageCacheClear(this), ImageCache::class.java)
        ?: return null

    val mainUrl = when (index) {
        2 -> imageCache.thumbnail
        3 -> imageCache.program
        4 -> imageCache.banner
        5 -> imageCache.caster
        6 -> imageCache.login
        7 -> imageCache.register
        else -> ""
    }
    return mainUrl + imageCache.allImage
}
val screenWidth: Int
    get() = displayMetrics2.widthPixels
fun View.hide() { visibility = View.GONE }
/**
 * Creates a main thread handler.
 */
fun createMainHandler(any: Any): Handler =
    Handler(Looper.getMainLooper())
fun ViewGroup.inflateView(layoutId: Int): View {
    val inflater = LayoutInflater.from(this.context)
    return inflater.inflate(layoutId, this, false)
}
/**
 * Helper extension to quickly set 4 for invisible or 0 for visible.
 * @param invisible `true` to hide, `false` to show.
 */
fun View.setInvisibleIf(invisible: Boolean = true) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun Any.isTapGesture(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
    val xDiff = abs(startX - endX)
    val yDiff = abs(startY - endY)
    return !(xDiff > 200 || yDiff > 200)
}

fun Context.supportsPictureInPicture(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * Loads an image into an ImageView with a placeholder, signed with the cached banner URL.
 *
 * @param imageUrl The URL of the image to load.
 */
fun ImageView.loadImageWithPlaceholder(imageUrl: String?) {
    val request = Glide.with(this.context.applicationContext)
        .load(imageUrl)
        .i(2131231142)
    request.applyCacheKey(4)
    request.into(this)
}

/**
 * Loads an image into an ImageView with a placeholder, signed with the cached caster URL.
 *
 * @param imageUrl The URL of the image to load.
 */
fun ImageView.loadImageThumbnail(imageUrl: String?) {
    val request = Glide.with(this.context.applicationContext)
        .load(imageUrl)
        .c()
    request.applyCacheKey(5)
    request.i(2131231012)
        .into(this)
}

/**
 * Loads an image as a bitmap; on failure shows the stored avatar or a default image.
 *
 * @param imageUrl The URL of the image to load.
 */
fun ImageView.loadImageWithCallback(imageUrl: String?) {
    val imageView = this
    val request = Glide.with(this.context.applicationContext)
        .f()
        .load(imageUrl)
    request.applyCacheKey(6)
    request.y0(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: S1.h_2<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                if(!isCheckLoginFirstTime(this)) {
                    if(!getLoginAvatar(this).isNullOrEmpty()) {
                        imageView.setImageBitmap(getLoginAvatar(this)?.decodeDataUri())
                        return true
                    }
                }
                imageView.setImageResource(2131231147)
                return true
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: S1.h_2<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                imageView.setImageBitmap(resource)
                saveLoginAvatar(this,resource)
                return true
            }
        })
        .into(imageView)
}

/**
 * Loads a program image into an ImageView with a placeholder.
 *
 * @param imageUrl The URL of the image to load.
 */
fun ImageView.loadProgramImage(imageUrl: String?) {
    val request = Glide.with(this.context.applicationContext)
        .load(imageUrl)
        .i(2131231142)
    request.applyCacheKey(3)
    request.into(this)
}

/**
 * Loads a program image into an ImageView with a placeholder.
 *
 * @param imageUrl The URL of the image to load.
 */
fun ImageView.loadProgramThumb(imageUrl: String?) {
    val request = Glide.with(this.context.applicationContext)
        .load(imageUrl)
        .c()
        .i(2131231142)
    request.applyCacheKey(3)
    request.into(this)
}

/**
 * Loads a registration image into an ImageView with a placeholder.
 *
 * @param imageUrl The URL of the image to load.
 */
fun ImageView.loadRegisterImage(imageUrl: String?) {
    val request = Glide.with(this.context.applicationContext)
        .load(imageUrl)
        .i(2131231142)
    request.applyCacheKey(7)
    request.into(this)
}

fun Context.loadBitmapAsync(url: String, callback: (Drawable?) -> Unit) {
    val request = Glide.with(applicationContext)
        .g()
        .load(url)
        .c()
    request.applyCacheKey(5)
    request.i(2131231012)
        .into(object : S1.c_2<Drawable>() {
            override fun k(resource: Drawable, transition: T1.b_2<in Drawable>?) {
                callback(resource)
            }
            override fun e(errorDrawable: Drawable?) {
                callback(errorDrawable)
            }
            override fun j(placeholder: Drawable?) {}
        })
}
fun ImageView.loadCasterImage(imageUrl: String?) {
    val request = Glide.with(this.context.applicationContext)
        .load(imageUrl)
        .i(2131231142)
    request.applyCacheKey(2)
    request.into(this)
}
fun Context.loadBitmapSync(url: String?): Bitmap {
    val request = Glide.with(this)
        .f()
        .i(2131231142)
        .load(url)
    request.applyCacheKey(2)
    return request
        .D0(128, 128)
        .get()
}
