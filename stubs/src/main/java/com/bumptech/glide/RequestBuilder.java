/*
 * Stand-in for Glide's RequestBuilder (Glide isn't served here): loads the model's URL over HTTP with OkHttp off the
 * main thread, decodes it, keeps it in a memory cache keyed by the URL and signature, and delivers it on the main
 * thread to an ImageView, a Target or a FutureTarget (submit). The placeholder shows while loading and on failure.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Options set through the chained setters are run on a shared pool of four threads, and results
 * are posted back through the main-thread handler. Unlike Glide, there is no disk cache, and a
 * memory-cache hit is still delivered later rather than at once.
 */
public class RequestBuilder<T> {
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The memory cache is a fixed 16 MB of bitmaps, whereas Glide sizes its cache from the
     * device's memory.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The latest request of each view, so an older load never overwrites a newer one. */
    private static final Map<ImageView, Object> viewRequests = new WeakHashMap<>();

    private final Context context;
    private final Class<T> resourceClass;
    private Object model;
    private int placeholderId;
    private boolean centerCrop;
    private Key signature;
    private RequestListener<T> listener;

    RequestBuilder(Context context, Class<T> resourceClass) {
        this.context = context;
        this.resourceClass = resourceClass;
    }

    public RequestBuilder<T> load(String url) {
        this.model = url;
        return this;
    }

    public RequestBuilder<T> placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<T> centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public RequestBuilder<T> signature(Key signature) {
        this.signature = signature;
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public Target<T> into(ImageView view) {
        Object token = new Object();
        synchronized (viewRequests) {
            viewRequests.put(view, token);
        }
        // centerCrop here only sets the view's scale type and leaves the bitmap uncropped, whereas
        // Glide crops the bitmap to the view's size and leaves the scale type alone.
        if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Target<T> target = new ImageViewTarget(view, token);
        start(target);
        return target;
    }

    public <Y extends Target<T>> Y into(Y target) {
        // The target is never asked for a size here, whereas Glide waits for the target's getSize
        // before loading.
        start(target);
        return target;
    }

    /** Loads at the given size (centre-cropped if asked, else fitted inside); get() waits for it. */
    public FutureTarget<T> submit(int width, int height) {
        SubmitTarget target = new SubmitTarget(() -> {
            try {
                return convert(scale(fetch(), width, height));
            } catch (IOException e) {
                GlideException error = new GlideException("Failed to load " + model, e);
                // The listener gets a null target on failure and is never called on success,
                // whereas Glide passes the FutureTarget and reports both.
                if (listener != null) listener.onLoadFailed(error, model, null, true);
                throw error;
            }
        });
        executor.execute(target);
        return target;
    }

    private void start(Target<T> target) {
        Drawable placeholder = placeholderDrawable();
        target.onLoadStarted(placeholder);
        executor.execute(() -> {
            try {
                boolean cached = cache.get(cacheKey()) != null;
                // The bitmap is decoded whole, not downsampled to the view's size as Glide does.
                T resource = convert(fetch());
                DataSource source = cached ? DataSource.MEMORY_CACHE : DataSource.REMOTE;
                main.post(() -> {
                    if (listener == null || !listener.onResourceReady(resource, model, target, source, true)) {
                        target.onResourceReady(resource, null);
                    }
                });
            } catch (IOException e) {
                GlideException error = new GlideException("Failed to load " + model, e);
                main.post(() -> {
                    if (listener == null || !listener.onLoadFailed(error, model, target, true)) {
                        target.onLoadFailed(placeholder);
                    }
                });
            }
        });
    }

    private String cacheKey() {
        return model + "|" + (signature == null ? "" : signature.cacheKey());
    }

    private Bitmap fetch() throws IOException {
        if (model == null) throw new IOException("Received null model");
        String key = cacheKey();
        Bitmap cached = cache.get(key);
        if (cached != null) return cached;
        Request request = new Request.Builder().url(model.toString()).build();
        byte[] bytes;
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + model);
            bytes = response.body().bytes();
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a URL: " + model, e);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) throw new IOException("Not an image: " + model);
        cache.put(key, bitmap);
        return bitmap;
    }

    private Bitmap scale(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) return bitmap;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float factor = centerCrop ? Math.max(width / (float) bw, height / (float) bh)
                : Math.min(width / (float) bw, height / (float) bh);
        int sw = Math.max(1, Math.round(bw * factor));
        int sh = Math.max(1, Math.round(bh * factor));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
        if (!centerCrop) return scaled;
        int cw = Math.min(width, sw);
        int ch = Math.min(height, sh);
        return Bitmap.createBitmap(scaled, (sw - cw) / 2, (sh - ch) / 2, cw, ch);
    }

    @SuppressWarnings("unchecked")
    private T convert(Bitmap bitmap) {
        if (resourceClass == Bitmap.class) return (T) bitmap;
        return (T) new BitmapDrawable(context.getResources(), bitmap);
    }

    private Drawable placeholderDrawable() {
        if (placeholderId == 0) return null;
        try {
            return context.getDrawable(placeholderId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private final class ImageViewTarget implements Target<T> {
        private final ImageView view;
        private final Object token;

        ImageViewTarget(ImageView view, Object token) {
            this.view = view;
            this.token = token;
        }

        private boolean current() {
            synchronized (viewRequests) {
                return viewRequests.get(view) == token;
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (current()) view.setImageDrawable(errorDrawable);
        }

        @Override
        public void onResourceReady(T resource, Transition<? super T> transition) {
            if (!current()) return;
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else {
                view.setImageDrawable((Drawable) resource);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }
    }

    private final class SubmitTarget extends FutureTask<T> implements FutureTarget<T> {
        SubmitTarget(java.util.concurrent.Callable<T> callable) {
            super(callable);
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return super.get();
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return super.get(timeout, unit);
        }
    }
}
