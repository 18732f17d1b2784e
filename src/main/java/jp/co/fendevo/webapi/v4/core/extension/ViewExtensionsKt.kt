@file:Suppress("UNCHECKED_CAST")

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
import android.view.ViewTreeObserver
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
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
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
        this.signature(ObjectKey(url))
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
    val imageCache = Gson().fromJson(getImageCacheClear(), ImageCache::class.java)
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
 * Adds [listener] to the window's view tree each time the view is attached and removes it when the
 * view is detached, so a detached view is neither called nor kept by the window.
 */
fun View.addGlobalLayoutListenerWhileAttached(listener: ViewTreeObserver.OnGlobalLayoutListener) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = v.viewTreeObserver.addOnGlobalLayoutListener(listener)
        override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    })
}
/**
 * Creates a main thread handler.
 */
fun createMainHandler(any: Any? = null): Handler =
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
        .placeholder(2131231142)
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
        .centerCrop()
    request.applyCacheKey(5)
    request.placeholder(2131231012)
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
        .asBitmap()
        .load(imageUrl)
    request.applyCacheKey(6)
    request.listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                if(!isCheckLoginFirstTime()) {
                    if(!getLoginAvatar().isNullOrEmpty()) {
                        imageView.setImageBitmap(getLoginAvatar()?.decodeDataUri())
                        return true
                    }
                }
                imageView.setImageResource(2131231147)
                return true
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                imageView.setImageBitmap(resource)
                saveLoginAvatar(resource)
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
        .placeholder(2131231142)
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
        .centerCrop()
        .placeholder(2131231142)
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
        .placeholder(2131231142)
    request.applyCacheKey(7)
    request.into(this)
}

fun Context.loadBitmapAsync(url: String, callback: (Drawable?) -> Unit) {
    val request = Glide.with(applicationContext)
        .asDrawable()
        .load(url)
        .centerCrop()
    request.applyCacheKey(5)
    request.placeholder(2131231012)
        .into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                callback(resource)
            }
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback(errorDrawable)
            }
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
}
fun ImageView.loadCasterImage(imageUrl: String?) {
    val request = Glide.with(this.context.applicationContext)
        .load(imageUrl)
        .placeholder(2131231142)
    request.applyCacheKey(2)
    request.into(this)
}
fun Context.loadBitmapSync(url: String?): Bitmap {
    val request = Glide.with(this)
        .asBitmap()
        .placeholder(2131231142)
        .load(url)
    request.applyCacheKey(2)
    return request
        .submit(128, 128)
        .get()
}

/*
 * View lookup: a view found by id in this view (findChildView) or in a fragment's view (findFragmentView), null
 * when absent. Callers give the view's type as a type argument, or leave it out for a plain View; the screens
 * use several names for the same lookup, each of which hands on to findChildView / findFragmentView.
 */

@JvmName("findChildViewAs")
fun <T : View?> View.findChildView(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findFragmentViewAs")
fun <T : View?> Fragment.findFragmentView(resourceId: Int): T? = findFragmentView(resourceId) as T?

@JvmName("findFragmentChildViewAs")
fun <T : View?> Fragment.findFragmentChildView(resourceId: Int): T? = findFragmentChildView(resourceId) as T?

/** A view of this fragment's view by id, of the type asked for. */
fun <T : View?> Fragment.findViewById(resourceId: Int): T? = findFragmentView(resourceId) as T?

// The same lookups called with the receiver as first argument.
@JvmName("findChildViewOf")
fun findChildView(view: View, resourceId: Int): View? = view.findChildView(resourceId)

@JvmName("findChildViewOfAs")
fun <T : View?> findChildView(view: View, resourceId: Int): T? = view.findChildView(resourceId) as T?

@JvmName("findFragmentViewOf")
fun findFragmentView(fragment: Fragment, resourceId: Int): View? = fragment.findFragmentView(resourceId)

@JvmName("findFragmentViewOfAs")
fun <T : View?> findFragmentView(fragment: Fragment, resourceId: Int): T? = fragment.findFragmentView(resourceId) as T?

@JvmName("findFragmentChildViewOf")
fun findFragmentChildView(fragment: Fragment, resourceId: Int): View? = fragment.findFragmentChildView(resourceId)

@JvmName("findFragmentChildViewOfAs")
fun <T : View?> findFragmentChildView(fragment: Fragment, resourceId: Int): T? =
    fragment.findFragmentChildView(resourceId) as T?

fun View.findView(resourceId: Int): View? = findChildView(resourceId)

fun Fragment.findView(resourceId: Int): View? = findFragmentView(resourceId)

fun View.findViewOrNull(resourceId: Int): View? = findChildView(resourceId)

fun Fragment.findViewOrNull(resourceId: Int): View? = findFragmentView(resourceId)

fun View.viewOrNull(resourceId: Int): View? = findChildView(resourceId)

fun Fragment.viewOrNull(resourceId: Int): View? = findFragmentView(resourceId)

fun View.findOptionalView(resourceId: Int): View? = findChildView(resourceId)

fun Fragment.findOptionalView(resourceId: Int): View? = findFragmentView(resourceId)

fun View.findOptionalChild(resourceId: Int): View? = findChildView(resourceId)

fun Fragment.findOptionalChild(resourceId: Int): View? = findFragmentView(resourceId)

@JvmName("findViewAs")
fun <T : View?> View.findView(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findViewAs")
fun <T : View?> Fragment.findView(resourceId: Int): T? = findFragmentView(resourceId) as T?

@JvmName("findViewOrNullAs")
fun <T : View?> View.findViewOrNull(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findViewOrNullAs")
fun <T : View?> Fragment.findViewOrNull(resourceId: Int): T? = findFragmentView(resourceId) as T?

@JvmName("findTypedViewAs")
fun <T : View?> View.findTypedView(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findTypedViewAs")
fun <T : View?> Fragment.findTypedView(resourceId: Int): T? = findFragmentView(resourceId) as T?

@JvmName("findViewAsAs")
fun <T : View?> View.findViewAs(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findViewAsAs")
fun <T : View?> Fragment.findViewAs(resourceId: Int): T? = findFragmentView(resourceId) as T?

@JvmName("findTypedChildAs")
fun <T : View?> View.findTypedChild(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findTypedChildAs")
fun <T : View?> Fragment.findTypedChild(resourceId: Int): T? = findFragmentView(resourceId) as T?

@JvmName("findTypedViewOrNullAs")
fun <T : View?> View.findTypedViewOrNull(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findTypedViewOrNullAs")
fun <T : View?> Fragment.findTypedViewOrNull(resourceId: Int): T? = findFragmentView(resourceId) as T?

@JvmName("findChildOrNullAs")
fun <T : View?> View.findChildOrNull(resourceId: Int): T? = findChildView(resourceId) as T?

@JvmName("findChildOrNullAs")
fun <T : View?> Fragment.findChildOrNull(resourceId: Int): T? = findFragmentView(resourceId) as T?

/*
 * Visibility: the screens' other names for show (VISIBLE), hide (GONE), setVisibleOrGone and setInvisibleIf.
 */
fun View.visible() = show()

fun View.gone() = hide()

fun View.invisible() = setInvisibleIf(true)

fun View.visibleIf(visible: Boolean) = setVisibleOrGone(visible)

fun View.setVisible(visible: Boolean = true) = setVisibleOrGone(visible)

fun View.showIf(visible: Boolean) = setVisibleOrGone(visible)

fun View.setVisibleIf(visible: Boolean = true) = setVisibleOrGone(visible)

fun View.setVisibilityFlag(visible: Boolean = true) = setVisibleOrGone(visible)

fun View.setShown() = show()

fun View.makeVisible() = show()

/** Shows the container whose children were just set. */
fun View.setChildrenVisibility() = show()

fun View.setGone() = hide()

fun View.hideView() = hide()

fun View.setInvisible() = setInvisibleIf(true)

/** Shows the view, fading it in from transparent. */
fun View.fadeIn(durationMillis: Long = 300L) {
    alpha = 0f
    show()
    animate().alpha(1f).setDuration(durationMillis).start()
}

/*
 * Delays: the screens' other names for postDelayed2, and the forms taking the action as first argument.
 */
fun (() -> Unit).runDelayed(delay: Long = 100L) = postDelayed2(delay)

@JvmName("runDelayedOf")
fun runDelayed(action: () -> Unit, delay: Long = 100L) = action.postDelayed2(delay)

@JvmName("postDelayed2Of")
fun postDelayed2(action: () -> Unit, delay: Long = 100L) = action.postDelayed2(delay)

/*
 * The helpers above called with their receiver as first argument.
 */
@JvmName("dpToPxOf")
fun dpToPx(value: Float): Int = value.dpToPx()

@JvmName("setDrawableBottomOf")
fun setDrawableBottom(view: TextView, @DrawableRes resId: Int) = view.setDrawableBottom(resId)

@JvmName("setToggleImageOf")
fun setToggleImage(view: ImageView, isOn: Boolean) = view.setToggleImage(isOn)

@JvmName("findNavControllerOf")
fun findNavController(view: View): NavController = view.findNavController()

fun Any.getScreenWidth(): Int = screenWidth

/*
 * The follow button's look (setTextStyle: 1 is following) under the screens' other names.
 */
fun TextView.setFollowState(state: Int) = setTextStyle(state)

fun TextView.setFollowDrawable(state: Int) = setTextStyle(state)

fun TextView.setBadge(state: Int) = setTextStyle(state)

/*
 * The player screens' other names for the helpers above.
 */
fun Any.createHandler(): Handler = createMainHandler(this)

fun (() -> Unit).postToMain(delay: Long = 100L) = postDelayed2(delay)

fun ImageView.setMargin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
    setMargins(left, top, right, bottom)

fun TextView.setDrawableStart(@DrawableRes resId: Int) = setDrawableLeft(resId)

fun View.setOnSingleClick(onSafeClick: (View) -> Unit) = setOnSafeClick(onSafeClick)

fun View.setOnSingleClickListener(onSafeClick: (View) -> Unit) = setOnSafeClick(onSafeClick)

fun ImageView.loadImage(imageUrl: String?) = loadImageWithPlaceholder(imageUrl)

fun ImageView.loadThumbnail(imageUrl: String?) = loadImageThumbnail(imageUrl)
